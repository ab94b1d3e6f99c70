/*
 * Checks the return code of TtsMscEngine.speak: nonzero before a config is set and for empty text,
 * zero for real text once configured.
 */
package com.iflytek.business.speech.msc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.client.speech.config.TtsMscConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsMscEngineTest {
	@Test
	public void speakReportsWhatWasNotSynthesized() {
		final List<byte[]> audio = new ArrayList<byte[]>();
		ITtsMscListener listener = new ITtsMscListener() {
			public boolean onAudioGet(byte[] data, int pos) {
				return audio.add(data);
			}
		};
		TtsMscEngine engine = new TtsMscEngine();
		// No TtsMscConfig is set yet, so even real text returns nonzero.
		assertNotEquals(0, engine.speak("你好", listener, TtsMscEngine.MODE_ASYN));
		engine.setMscConfig(TtsMscConfig.createInstance(RuntimeEnvironment.getApplication()));
		assertNotEquals(0, engine.speak("", listener, TtsMscEngine.MODE_ASYN));
		assertEquals(0, engine.speak("你好", listener, TtsMscEngine.MODE_ASYN));
		// The count is read right after an MODE_ASYN call, so exactly one chunk is expected by
		// then, none from the failed calls.
		assertEquals(1, audio.size());
	}
}
