/*
 * Drives ResultsAnalyser with offline recognizer slots and with online bytes, checking the
 * RecognizerResult it builds: the focus, the text, the confidence and the XML document. Offline
 * results depend on the scene set just before and on the minimum confidence, below which a result
 * is held for getAitalkCacheResults instead of returned. Online bytes are read as dictation JSON
 * or as a result document, depending on setMscType.
 */
package com.iflytek.client.speech.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsAnalyserTest {
	/**
	 * JUnit builds a new test instance for each test, so each test starts with a fresh analyser
	 * and sets its own threshold or type.
	 */
	private final ResultsAnalyser mAnalyser = new ResultsAnalyser(null);

	private static Slot slot(int id, String text) {
		return new Slot(new int[] { id }, new String[] { text });
	}

	/** Analyses one offline result in the scene; null when it is not returned. */
	private RecognizerResult offline(String scene, int confidence, Slot... slots) {
		// The scene must be set first: the same name slot 50001 becomes message under talksms and
		// telephone under talkcall.
		mAnalyser.setAitalkScene(scene);
		List<RecognizerResult> out = new ArrayList<RecognizerResult>();
		mAnalyser.getAitalkResults(Arrays.asList(new AitalkResult(confidence, Arrays.asList(slots))), out);
		return out.isEmpty() ? null : out.get(0);
	}

	@Test
	public void offlineSlotsMapToFocusAndOperation() {
		mAnalyser.setMinConfidence(60);
		// The id-0 sentence markers are left out of the rawtext, which joins only 打电话给 and 张三.
		RecognizerResult call = offline("talkgo", 70, slot(0, "<s>"), slot(10010, "打电话给"),
				slot(50003, "张三"), slot(0, "</s>"));
		assertEquals("telephone", call.mFocus);
		assertEquals("<biz_result><version>1.1</version><rawtext>打电话给张三</rawtext><status>success</status>"
				+ "<result><focus>telephone</focus><action><operation>call</operation></action>"
				+ "<object><name>张三</name></object></result></biz_result>", call.mXmlDoc);
		assertEquals(70, call.mConfidence);

		// With the same 给-name-verb order, the verb's slot id picks the focus: 10020 gives
		// message, 10010 telephone.
		assertEquals("message", offline("talkgo", 70, slot(10040, "给"), slot(50001, "李四"), slot(10020, "发短信")).mFocus);
		assertEquals("telephone", offline("talkgo", 70, slot(10040, "给"), slot(50001, "李四"), slot(10010, "打电话")).mFocus);
		assertEquals("weibo", offline("talkgo", 70, slot(10050, "看"), slot(80000, "王五"), slot(10060, "的微博")).mFocus);
		assertEquals("message", offline("talksms", 70, slot(50001, "李四")).mFocus);
		assertEquals("telephone", offline("talkcall", 70, slot(50001, "李四")).mFocus);
		assertEquals("contacts", offline("talkgo", 70, slot(80002, "王五")).mFocus);
		RecognizerResult app = offline("talkgo", 70, slot(90004, "相机"));
		assertTrue(app.mXmlDoc.contains("<focus>app</focus><action><operation>launch</operation></action>"));
		RecognizerResult select = offline("talktemp", 70, slot(2, "确定"));
		assertEquals("select", select.mFocus);
		// An id-2 slot in talktemp gives select with an empty operation and the slot text as the
		// object name.
		assertTrue(select.mXmlDoc.contains("<action><operation></operation></action><object><name>确定</name>"));
	}

	@Test
	public void lowConfidenceIsCachedNotReturned() {
		mAnalyser.setMinConfidence(60);
		// A confidence of 45 is under 60, so nothing is returned, but one result is held and read
		// back by getAitalkCacheResults.
		assertEquals(null, offline("talkcall", 45, slot(50001, "李四")));
		List<RecognizerResult> cached = new ArrayList<RecognizerResult>();
		assertEquals(1, mAnalyser.getAitalkCacheResults(cached));
		assertEquals("李四", cached.get(0).mContent);
		assertEquals(null, offline("talkcall", 30, slot(50001, "李四")));
		// After the second low result at 30, the cache has nothing to give.
		assertEquals(0, mAnalyser.getAitalkCacheResults(new ArrayList<RecognizerResult>()));
		// A confidence exactly at the minimum, 60, is returned.
		assertEquals("李四", offline("talkcall", 60, slot(50001, "李四")).mContent);
		// A cached result after a returned one changes neither its focus, text nor score.
		List<RecognizerResult> out = new ArrayList<RecognizerResult>();
		// A 70 result followed by a 45 one: the first keeps its telephone focus, its text and its
		// score.
		mAnalyser.getAitalkResults(Arrays.asList(new AitalkResult(70, Arrays.asList(slot(50001, "李四"))),
				new AitalkResult(45, Arrays.asList(slot(90004, "相机")))), out);
		assertEquals("telephone", out.get(0).mFocus);
		assertEquals("李四", out.get(0).mContent);
		assertEquals(70, out.get(0).mConfidence);
	}

	@Test
	public void dictationJsonIsPackedIntoAResultDocument() {
		mAnalyser.setMscType("sms");
		// Each word slot supplies its first candidate, so 一会 wins over 一回 and the text reads 一会我到。
		String json = "{\"cnt\":{\"sn\":\"1\",\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"一会\"},{\"w\":\"一回\"}]},"
				+ "{\"bg\":0,\"cw\":[{\"w\":\"我\"}]},{\"bg\":0,\"cw\":[{\"w\":\"到\"}]},{\"bg\":0,\"cw\":[{\"w\":\"。\"}]}]}}";
		List<RecognizerResult> out = new ArrayList<RecognizerResult>();
		assertEquals(1, mAnalyser.getMscResults(json.getBytes(StandardCharsets.UTF_8), out));
		assertEquals("一会我到。", out.get(0).mContent);
		assertEquals("<result><version>1.1</version><focus>message</focus><action><operation>send</operation>"
				+ "</action><content>一会我到。</content></result>", out.get(0).mXmlDoc);
		// Bytes that are not JSON give no result.
		assertEquals(0, mAnalyser.getMscResults("not json".getBytes(StandardCharsets.UTF_8),
				new ArrayList<RecognizerResult>()));
	}

	@Test
	public void cloudDocumentKeepsItsTextAndFocus() {
		mAnalyser.setMscType("all");
		// The document is kept as it is, the focus comes from the inner result and the text from
		// rawtext.
		String doc = "<result><rawtext>明天北京天气</rawtext><result><focus>weather</focus></result></result>";
		List<RecognizerResult> out = new ArrayList<RecognizerResult>();
		assertEquals(1, mAnalyser.getMscResults(doc.getBytes(StandardCharsets.UTF_8), out));
		assertEquals("weather", out.get(0).mFocus);
		assertEquals("明天北京天气", out.get(0).mContent);
		assertEquals(doc, out.get(0).mXmlDoc);
		// A truncated document gives no result.
		assertEquals(0, mAnalyser.getMscResults("<result><rawtext>".getBytes(StandardCharsets.UTF_8),
				new ArrayList<RecognizerResult>()));
	}
}
