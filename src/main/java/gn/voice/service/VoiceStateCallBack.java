/*
 * Receives recognition and TTS events from RecognizerManager as Bundles keyed by KEY_TYPE.
 */
package gn.voice.service;

import android.os.Bundle;

public interface VoiceStateCallBack {
    public void onRecoState(Bundle bundle);

    public void onTtsState(Bundle bundle);
}
