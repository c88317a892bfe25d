/*
 * Tests StartActivity as the launcher starts it, through Launch.start: which URL it loads, the
 * bridge it adds and the service it starts. It then covers the basic XChange calls (toast, alert,
 * read and write) and share(), which sends the page that finished loading last.
 */
package com.melteren.TVListingsbyHour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melteren.TVListingsbyHour.Notifications.RssService;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherStartsTheAppOnTheGivenUrl() throws Exception {
        // A site URL with a port is loaded exactly as given, because only the host is compared.
        Activity activity = Launch.start("http://localhost:18080/programme/7");
        WebView webView = activity.findViewById(R.id.webView);

        assertTrue(activity instanceof StartActivity);
        assertEquals("http://localhost:18080/programme/7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("XChange") instanceof WebAppInterface);
        assertEquals(RssService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        WebView elsewhere = Launch.start("http://elsewhere.example/page").findViewById(R.id.webView);
        // A URL on another host falls back to R.string.url.
        assertEquals(activity.getString(R.string.url), shadowOf(elsewhere).getLastLoadedUrl());
    }

    @Test
    public void xchangeBasicsAnswerThePage() throws Exception {
        WebAppInterface page = (WebAppInterface) shadowOf((WebView) Launch.start(null).findViewById(R.id.webView)).getJavascriptInterface("XChange");

        page.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        page.alert("No connection");
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Reading a key that was never written gives an empty string, not null.
        assertEquals("", page.read("language"));
        page.write("language", "es");
        assertEquals("es", page.read("language"));
    }

    @Test
    public void shareSendsTheLoadedPage() throws Exception {
        Activity activity = Launch.start(null);
        WebView webView = activity.findViewById(R.id.webView);
        // Makes the shadow call the client's page callbacks on the next load, so onPageFinished
        // stores the URL and title in Tools; the idle lets those callbacks run.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("http://localhost:18080/programme/7");
        shadowOf(Looper.getMainLooper()).idle();

        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("XChange")).share();

        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // share() starts a chooser titled with R.string.sharemsg that wraps an ACTION_SEND whose
        // subject is the page title and whose text is the URL.
        assertEquals(activity.getString(R.string.sharemsg), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(webView.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://localhost:18080/programme/7", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
