/*
 * Echoes the recognized text, then shows and speaks the first "translated" value when the result
 * has one. The null listener means nothing follows the speech; the other focus hooks do nothing
 * and report recognition errors as not handled.
 */
package gn.voice.focus;

import android.content.Context;

import gn.voice.item.SimpleInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

public class FocusTranslation extends BaseFocus {

    private FocusCallBack mFCB;

    public FocusTranslation(Context ctx) {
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
        String[] translated = xmlResult
                .getResultObjectData(new String[] { "translated" });
        // A result without a "translated" slot shows only the echoed text.
        if (translated != null) {
            SimpleInfoItem rsp = new SimpleInfoItem(mCtx, translated[0], DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(rsp);
            mFCB.playTts(translated[0], "", null);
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

}
