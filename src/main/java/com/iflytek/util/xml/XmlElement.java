/*
 * One element of an XmlDoc: a name, a text value and its children, grouped by name in the order
 * the names first appear.
 */
package com.iflytek.util.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlElement {
	final String mName;
	private String mValue = "";
	private final Map<String, List<XmlElement>> mSubElements = new LinkedHashMap<String, List<XmlElement>>();

	public XmlElement(String name) {
		mName = name;
	}

	public XmlElement addSubElement(String name) {
		XmlElement e = new XmlElement(name);
		List<XmlElement> list = mSubElements.get(name);
		if (list == null) {
			list = new ArrayList<XmlElement>();
			mSubElements.put(name, list);
		}
		list.add(e);
		return e;
	}

	public XmlElement setValue(String value) {
		mValue = value == null ? "" : value;
		return this;
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * Never null; empty when the element has no children.
	 */
	public Map<String, List<XmlElement>> getSubElements() {
		return mSubElements;
	}

	@Override
	public String toString() {
		return "XmlElement [" + mName + "=" + mValue + " " + mSubElements + "]";
	}
}
