/*
 * Parses one recognizer result document through GNTransformResultBuilder and reads back its parts:
 * root name, raw text, focus, action operation and object values.
 */
package gn.voice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNTransformResultTest {

    @Test
    public void readsBackTheRecognizedCall() {
        GNTransformResult r = GNTransformResultBuilder.generateTransformResult(
                "<biz_result><rawtext>打电话给张三</rawtext><result><focus>telephone</focus>"
                + "<action><operation>call</operation></action>"
                + "<object><name>张三</name><name>李四</name></object></result></biz_result>");
        assertEquals("biz_result", r.getNodeName());
        assertEquals("打电话给张三", r.getRawText());
        assertEquals("telephone", r.getResultFocus());
        assertEquals("call", r.getResultActionOperation());
        // Repeated tags come back as one array, in document order.
        assertArrayEquals(new String[] {"张三", "李四"}, r.getResultObjectData("name"));
        // A tag absent from the object gives null, not an empty array.
        assertNull(r.getResultObjectData("code"));
    }
}
