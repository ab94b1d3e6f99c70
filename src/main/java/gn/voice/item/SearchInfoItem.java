/*
 * Wraps a WebView for showing search results: the constructor inflates the layout and finds the
 * WebView, and callers set a WebViewClient and then load a URL on it.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gn.com.voice.R;

public class SearchInfoItem extends BaseItem implements View.OnClickListener {

    private Context    mContext;
    private View       mCachedView = null;
    private WebView    mWeb;
    private String     mKeyword;
    
    public SearchInfoItem(Context context, String keyword) {
        mContext = context;
        mKeyword = keyword;
        // Inflating here means getView returns this same view, so the WebView that
        // setWebViewClient and startLoading act on is the one shown.
        mCachedView = View.inflate(mContext, R.layout.search_info_lyt, null);
        mWeb = (WebView) mCachedView.findViewById(R.id.web);
    }
    
    public void setWebViewClient(WebViewClient client) {
        mWeb.setWebViewClient(client);
    }
    
    /**
     * Call setWebViewClient first so the client handles this load's page events.
     */
    public void startLoading(String url) {
        mWeb.loadUrl(url);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        if (mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.search_info_lyt, parent, false);
            bindView();
        }
        return mCachedView;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void setItemBgType(int bgtype) {  
    }

    @Override
    public void onClick(View arg0) {
    }

}
