/*
 * Shows a news web page inside the fragment: onCreateView inflates the layout, registers the
 * progress view, prepares the WebView through WebViewHelper and loads Defines.NEWS_URL, and goBack
 * steps back through that page's history.
 */
package com.lorbelia.ui.main.modules.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorbelia.R;
import com.lorbelia.Defines;
import com.lorbelia.ui.main.fragments.MainFragmentBase;
import com.lorbelia.utility.WebViewHelper;

/**
 * News page.
 */
public class NewsFragment extends MainFragmentBase {

    /**
     * Set in onCreateView, so goBack works only after the view has been created.
     */
    private WebView mWebView;

    //region Fragment Overrides

    public static MainFragmentBase newInstance() {
        return new NewsFragment();
    }

    @Override
    public boolean goBack() {
        // Returns true when the back step went to an earlier page in the WebView, and false when
        // there is no earlier page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();

            return true;
        }

        return false;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        setTitle(R.string.page_news);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View result = inflater.inflate(R.layout.fragment_news, container, false);

        setProgressView(result, R.id.progress);

        mWebView = result.findViewById(R.id.webView);
        // The helper is applied before loadUrl, so the helper's settings are in place for the
        // first load.
        WebViewHelper.attach(mWebView);

        mWebView.loadUrl(Defines.NEWS_URL);

        return result;
    }

    //endregion
}
