/*
 * Checks the XML parser and packer against each other. Parsing must group child elements by tag
 * name in document order, and must return a document with a null root for mismatched tags or empty
 * text. Packing must write a single line, escape special characters in text and write an empty
 * element as an open and close pair, and its output must parse back to the same value.
 */
package com.iflytek.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlTest {
	@Test
	public void parsesNestedElementsGroupedByName() {
		XmlDoc doc = XmlParser.parse("<?xml version=\"1.0\"?>\n<biz_result>\n <rawtext> A &amp; B </rawtext>"
				+ "<object><name>x</name><code>1</code><name>y</name></object></biz_result>");
		XmlElement root = doc.getRoot();
		// The value has its entities decoded and its surrounding spaces trimmed, so " A &amp; B "
		// comes back as "A & B".
		assertEquals("A & B", root.getSubElements().get("rawtext").get(0).getValue());
		XmlElement object = root.getSubElements().get("object").get(0);
		assertEquals(2, object.getSubElements().get("name").size());
		assertEquals("y", object.getSubElements().get("name").get(1).getValue());
		// A leaf element still has a sub-element map, and it is empty rather than null, so size()
		// can be called on it.
		assertEquals(0, object.getSubElements().get("code").get(0).getSubElements().size());
		assertNull(XmlParser.parse("<a><b></a>").getRoot());
		assertNull(XmlParser.parse("").getRoot());
	}

	@Test
	public void packsOnOneLineWithEscapesAndEmptyElements() {
		XmlDoc doc = new XmlDoc();
		XmlElement root = doc.addRoot("result");
		root.addSubElement("focus").setValue("a<b&c");
		root.addSubElement("action").addSubElement("operation").setValue("");
		String xml = XmlPacker.pack(doc);
		assertEquals("<result><focus>a&lt;b&amp;c</focus><action><operation></operation></action></result>", xml);
		assertEquals("a<b&c", XmlParser.parse(xml).getRoot().getSubElements().get("focus").get(0).getValue());
	}
}
