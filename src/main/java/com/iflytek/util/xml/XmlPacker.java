/*
 * Writes an XmlDoc as one line of XML without declaration or indentation: each element's
 * escaped value, then its children group by group. Empty elements are written as a start and an
 * end tag.
 */
package com.iflytek.util.xml;

import java.util.List;

public class XmlPacker {
	public static String pack(XmlDoc doc) {
		StringBuilder sb = new StringBuilder();
		if (doc.getRoot() != null) {
			pack(doc.getRoot(), sb);
		}
		return sb.toString();
	}

	private static void pack(XmlElement e, StringBuilder sb) {
		sb.append('<').append(e.mName).append('>');
		sb.append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		for (List<XmlElement> list : e.getSubElements().values()) {
			for (XmlElement sub : list) {
				pack(sub, sb);
			}
		}
		sb.append("</").append(e.mName).append('>');
	}
}
