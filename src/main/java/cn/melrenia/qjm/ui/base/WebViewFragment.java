/*
 * Hosts a WebView whose URL, item id and namespace come from the fragment arguments. onCreateView
 * reads the arguments, inflates the subclass's layout and wires the WebView in initView. It then
 * reports LOADING and starts the load. The WebViewClient later reports success or failure through
 * stateSwitch, which subclasses override to show their states. A long press on an image opens the
 * picture menu with the image's address, and clearThead is the hook run when the view is
 * destroyed.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebPictureLongClickMenuFragment;

/**
 * A web page. Its arguments give the page's "url", and the "id" and "namespace" of the item it
 * shows ("-1" when it shows none). A long press on a picture opens the picture menu.
 */
public abstract class WebViewFragment extends BaseFragment {

    protected View rootView;
    protected WebView mWebView;
    protected String id;
    protected String nameSpace;
    protected UserInfo user;

    /**
     * Layout inflated as rootView; it must contain a WebView with the id webview, which initView
     * looks up.
     */
    public abstract int getLayoutID();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments an empty Bundle stands in, so id becomes "-1", nameSpace null and the
        // page about:blank.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        id = args.getString("id", "-1");
        nameSpace = args.getString("namespace");
        user = appContext.getLoginUser();
        rootView = inflater.inflate(getLayoutID(), container, false);
        // initView must run before stateSwitch and loadUrl, since it is what assigns mWebView.
        initView();
        stateSwitch(WebViewState.LOADING);
        mWebView.loadUrl(args.getString("url", "about:blank"));
        return rootView;
    }

    protected void initView() {
        mWebView = rootView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                stateSwitch(WebViewState.DATA_LOAD_SUCCESS);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself counts; a failed image or script inside it
                // leaves the state alone.
                if (request.isForMainFrame()) {
                    stateSwitch(WebViewState.DATA_LOAD_FAIL);
                }
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = mWebView.getHitTestResult();
                // Anything other than an image returns false, so the WebView's own long-press
                // handling still runs.
                if (hit == null || hit.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                    return false;
                }
                // For IMAGE_TYPE the hit's extra holds the image's URL.
                showPictureMenu(hit.getExtra());
                return true;
            }
        });
    }

    /** Opens the menu of the picture at that address. */
    public void showPictureMenu(String url) {
        Bundle args = new Bundle();
        args.putString("img_url", url);
        WebPictureLongClickMenuFragment menu = new WebPictureLongClickMenuFragment();
        menu.setArguments(args);
        menu.show(getParentFragmentManager(), "picture_menu");
        // The address reaches the menu twice: as its "img_url" argument and, after show, as the
        // value of its image-url data.
        menu.getImageUrlData().setValue(url);
    }

    protected void stateSwitch(WebViewState state) {
    }

    /** Stops what the page runs in the background. */
    protected void clearThead() {
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        // The subclass hook runs before the base class's onDestroyView.
        clearThead();
        super.onDestroyView();
    }
}
