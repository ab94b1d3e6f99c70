/*
 * Host services that a focus calls: appending conversation items, playing and stopping TTS with a
 * listener told the finished utterance id, controlling recognition, starting activities and
 * switching focus.
 */
package gn.voice.focus;

import android.content.Intent;

import gn.voice.item.BaseItem;
import gn.voice.pub.Focus;
import gn.voice.pub.SharedData;

import java.util.List;

public interface FocusCallBack {
	
	public interface TtsLsn{
		public void ttsCompleted(String utterId);
	}

	public void startActivityForResult(Intent intent, Focus fc);
	public void appendItem(BaseItem item);
	public SharedData getSharedData();
	public void stopTts();
	public void playTts(String text,String utterId,TtsLsn lsn);
	public void callNextFocus(Focus fc);
	public void stopReco();
	public void startReco(Intent intent);
	public void playUrl(String url);
	public void stopPresentFocus();
	public List<Integer> getIdsByName(String name);
}
