/*
 * Checks the screens that the manifest routes web links to. It resolves a BROWSABLE VIEW intent
 * through the package manager and starts every match under Robolectric. It then asserts what those
 * screens load, the bridge and user agent they set, how their WebViewClient handles later links,
 * and how the back key either goes back or asks to quit. Helpers build fresh activities for each
 * case, so no state from one check carries into the next.
 */
package com.melteren.TVListingsbyHour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melteren.TVListingsbyHour.Utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkingActivityTest {

    /**
     * The path holds a target address in which the scheme is its own segment; the expected URL in
     * the first test shows that the screens load that target with "://" restored after the scheme.
     */
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/go/http/localhost/news/1"))
            .addCategory(Intent.CATEGORY_BROWSABLE);

    /** The activities that the manifest's filters give for a web link, each started with it. */
    private static List<Activity> startedByLink() throws Exception {
        List<Activity> started = new ArrayList<Activity>();
        // The matches come from the manifest's intent filters, so this list changes whenever a
        // filter is added to or removed from any activity.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(LINK, 0)) {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // Each activity gets its own copy of the shared static intent, so no activity can
            // alter LINK for the ones after it. setup() runs the activity through create, start
            // and resume.
            started.add(Robolectric.buildActivity(type, new Intent(LINK)).setup().get());
        }
        return started;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void webLinkOpensInTheDeepLinkScreens() throws Exception {
        List<Activity> started = startedByLink();

        assertEquals(2, started.size());
        assertTrue(started.get(0) instanceof DeepLinkingActivity && started.get(1) instanceof DeepLinkingActivity);
        // The order of resolved activities is not fixed, so either position may hold the Alt
        // screen.
        assertTrue(started.get(0) instanceof DeepLinkingActivityAlt || started.get(1) instanceof DeepLinkingActivityAlt);
        for (Activity activity : started) {
            assertEquals("http://localhost/go/http://localhost/news/1", shadowOf(webView(activity)).getLastLoadedUrl());
            assertTrue(shadowOf(webView(activity)).getJavascriptInterface("XChange") instanceof WebAppInterface);
            assertTrue(webView(activity).getSettings().getUserAgentString().contains("|com.melteren.TVListingsbyHour|"));
        }
        // Starting a screen shows a toast with R.string.loading.
        assertEquals(started.get(0).getString(R.string.loading), ShadowToast.getTextOfLatestToast());

        Intent elsewhere = new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/page"));
        // A link to another host loads nothing at all, so the last loaded URL stays null.
        assertNull(shadowOf(webView(Robolectric.buildActivity(DeepLinkingActivity.class, elsewhere).setup().get())).getLastLoadedUrl());
    }

    @Test
    public void firstLinkOpensOutsideOrInPlaceAndLaterOnesInTheApp() throws Exception {
        Activity activity = startedByLink().get(0);
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // A non-web scheme is consumed (true) and handed to the system as an ACTION_VIEW intent
        // with that address as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "mailto:tv@localhost"));
        Intent outside = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("mailto:tv@localhost", outside.getDataString());

        // This is the second link this screen has been asked about, so it goes to StartActivity as
        // data and the deep link screen finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "http://localhost/news/2"));
        Intent inApp = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://localhost/news/2", inApp.getDataString());
        assertTrue(activity.isFinishing());

        Activity other = startedByLink().get(0);
        // On a fresh screen the first site link returns false, so the WebView loads it in place.
        assertFalse(shadowOf(webView(other)).getWebViewClient().shouldOverrideUrlLoading(webView(other), "http://localhost/news/3"));

        Activity noApp = startedByLink().get(0);
        // With activity checking on, starting an intent that nothing handles throws; the client
        // must still consume the unknown scheme and return true.
        shadowOf(noApp.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView(noApp)).getWebViewClient().shouldOverrideUrlLoading(webView(noApp), "tvguide:channel/5"));
    }

    @Test
    public void backGoesBackElseAsksToQuit() throws Exception {
        Activity activity = startedByLink().get(0);
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        // When the WebView can go back, the back key calls goBack exactly once.
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());

        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.quit), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.really_quit), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog handles its button click through the main looper, so it must be idled before
        // the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the quit dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
