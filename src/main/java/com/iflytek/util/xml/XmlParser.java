/*
 * Parses an XML string into an XmlDoc. Each element keeps its trimmed text; attributes are not
 * kept. Text that is not well-formed XML gives a document without a root, never null.
 */
package com.iflytek.util.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

public class XmlParser {
	public static XmlDoc parse(String xml) {
		XmlDoc doc = new XmlDoc();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			ArrayList<XmlElement> open = new ArrayList<XmlElement>();
			ArrayList<StringBuilder> text = new ArrayList<StringBuilder>();
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					open.add(open.isEmpty() ? doc.addRoot(p.getName())
							: open.get(open.size() - 1).addSubElement(p.getName()));
					text.add(new StringBuilder());
				} else if (ev == XmlPullParser.TEXT && !open.isEmpty()) {
					text.get(text.size() - 1).append(p.getText());
				} else if (ev == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1).setValue(text.remove(text.size() - 1).toString().trim());
				}
			}
			if (!open.isEmpty()) {
				doc.removeRoot();
			}
		} catch (Exception e) {
			doc.removeRoot();
		}
		return doc;
	}
}
