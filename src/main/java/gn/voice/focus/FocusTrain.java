/*
 * Shows the user's words and the result's tip, and speaks the tip. When the result also carries a
 * URL, that URL is opened in the stock browser once the speech finishes. The URL is kept in mUrl
 * between procXmlResult and ttsCompleted, and the utterance ID links the two.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusTrain extends BaseFocus implements FocusCallBack.TtsLsn {

    private final String UTTER_START_WEB = "launch_web";
    private FocusCallBack mFCB;
    private String mUrl;

    public FocusTrain(Context ctx) {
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
        String[] tip = xmlResult.getResultActionData(new String[] { "tip" });
        // Without a tip, nothing is spoken and no URL is stored.
        if (tip != null) {
            SimpleInfoItem hostTip = new SimpleInfoItem(mCtx, tip[0], DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostTip);
            String[] url = xmlResult
                    .getResultObjectData(new String[] { "url" });
            if (url != null) {
                mUrl = url[0];
                // Only this path tags the speech so that ttsCompleted opens mUrl.
                mFCB.playTts(tip[0], UTTER_START_WEB, this);
            } else {
                mFCB.playTts(tip[0], "", this);
            }
        }
    }

    @Override
    public void procOtherFocusCalling() {

    }

    @Override
    public boolean procRecoError(int error) {
        return false;
    }

    @Override
    public void stopFocus() {

    }

    @Override
    public void ttsCompleted(String utterId) {
        if (UTTER_START_WEB.equals(utterId)) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // setPackage limits the view intent to com.android.browser; if that package is absent,
            // any browser may open it.
            intent.setPackage("com.android.browser");
            if (intent.resolveActivity(mCtx.getPackageManager()) == null) {
                intent.setPackage(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
        }
    }

}
