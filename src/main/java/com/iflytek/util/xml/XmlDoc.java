/*
 * Holds a single root XmlElement: addRoot replaces any existing root with a new one, and
 * removeRoot detaches and returns it.
 */
package com.iflytek.util.xml;

public class XmlDoc {
	private XmlElement mRoot;

	public XmlElement addRoot(String name) {
		mRoot = new XmlElement(name);
		return mRoot;
	}

	public XmlElement getRoot() {
		return mRoot;
	}

	public XmlElement removeRoot() {
		XmlElement e = mRoot;
		mRoot = null;
		return e;
	}

	@Override
	public String toString() {
		return "XmlDoc [mRoot=" + mRoot + "]";
	}
}
