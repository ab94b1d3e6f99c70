/*
 * Handles a flight result. It echoes the user's raw text as a type-1 item, then shows and speaks
 * the first "tip" action value. When the result also carries a "url" object, it stores the URL and
 * tags the speech so that ttsCompleted opens the page in the browser. Without a tip, nothing more
 * happens, and the other focus hooks do nothing.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusFlight extends BaseFocus implements FocusCallBack.TtsLsn{
    private FocusCallBack mFCB;
    /**
     * Tag that links the tip speech to the browser launch in ttsCompleted.
     */
    private final String UTTER_START_WEB = "launch_web";
    private String mUrl;

    public FocusFlight(Context ctx) {
        super(ctx);
    }

    @Override
    public void setFocusCallBack(FocusCallBack fcb) {
        mFCB = fcb;
    }

    @Override
    public void procXmlResult(GNTransformResult xmlResult) {
        String rawText = xmlResult.getRawText();
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
        mFCB.appendItem(sii);

        String[] tips = xmlResult.getResultActionData(new String[]{"tip"});
        if (tips != null){
            SimpleInfoItem hostTip = new SimpleInfoItem(mCtx, tips[0], DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostTip);
            String[] url = xmlResult.getResultObjectData(new String[]{"url"});
            if (url != null){
                mUrl = url[0];
                // Only this tagged playback leads to a browser launch; the untagged one below just
                // speaks.
                mFCB.playTts(tips[0], UTTER_START_WEB, this);
            } else {
                mFCB.playTts(tips[0], "", this);
            }
        }
    }

    @Override
    public void procOtherFocusCalling() {

    }

    @Override
    public void stopFocus() {

    }

    @Override
    public boolean procRecoError(int errorCode) {
        // Returning false leaves every recognition error to the caller.
        return false;
    }

    @Override
    public void ttsCompleted(String utterId) {
        if (UTTER_START_WEB.equals(utterId)){
            // mUrl holds the URL stored by the latest procXmlResult that carried one.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.android.browser");
            if (intent.resolveActivity(mCtx.getPackageManager()) == null) {
                intent.setPackage(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
        }
    }
}
