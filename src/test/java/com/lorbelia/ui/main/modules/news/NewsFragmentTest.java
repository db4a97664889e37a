/*
 * Checks the news page of the main screen. The launch intent routes straight to the page, which
 * then loads the news address. Web links stay inside its WebView, while a mail link goes to
 * another app as a view intent. Back first steps through the page's own history, and only when
 * that is used up does it reach the main screen's exit prompt, which is shown as a toast.
 */
package com.lorbelia.ui.main.modules.news;

import static com.lorbelia.ui.main.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.*;

import com.lorbelia.*;
import com.lorbelia.testing.*;
import com.lorbelia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class NewsFragmentTest {
    /**
     * Builds a minimal request for the client's shouldOverrideUrlLoading: a main-frame GET with a
     * gesture, no redirect and null headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void showsTheNewsPageAndBackGoesThroughItsHistoryFirst() {
        Sessions.signIn(Sessions.newAccount("Nika"));
        Bundle routing = new Bundle();
        // The routing bundle names the page class, and it travels in the launch intent under the
        // RoutingData extra.
        routing.putString(MainActivity.sFragmentClassExtra, NewsFragment.class.getName());
        Activity main = Screens.launch(new Intent().putExtra("RoutingData", routing));
        WebView web = page(main).getView().findViewById(R.id.webView);
        assertEquals(Defines.NEWS_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(main.getString(R.string.page_news), Screens.title(main));

        // Web links open in the page; a mail link goes to the mail app
        String article = "https://mobile.vendor.example/mobilev1/news-1.html";
        // False means the WebView loads the https article itself. True for the mailto link means
        // the client took it over and started an ACTION_VIEW activity, which the next check
        // confirms.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(article)));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("mailto:news@vendor.example")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
        // The user followed the link: the page's history has two entries
        shadowOf(web).pushEntryToHistory(Defines.NEWS_URL);
        shadowOf(web).pushEntryToHistory(article);

        // The toast count is taken before the first back so the test can show that this back adds
        // none.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(Defines.NEWS_URL, web.getOriginalUrl());
        assertEquals(NewsFragment.class, page(main).getClass());
        assertEquals(toasts, ShadowToast.shownToastCount());

        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_tap_to_exit), ShadowToast.getTextOfLatestToast());
    }
}
