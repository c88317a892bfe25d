/*
 * Runs RssService against a local HttpServer bound to the host, port and path of R.string.rss, so
 * the service's own HTTP request reaches this handler. setUp starts StartActivity, takes the
 * service intent it launched and the page's XChange bridge, whose writes set the preferences that
 * the service turns into its query. Each run() starts one command, lets the task finish and reads
 * notification 4414. The tests cover the query and the notification's content, no repeat for the
 * same link, the off switch, and failed or broken feeds.
 */
package com.melteren.TVListingsbyHour.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.StartActivity;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Serves the feed at the address R.string.rss names and runs RssService as StartActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {

    private HttpServer server;
    private String feed; // null: the server answers 404
    /**
     * The raw query of each request, in the order they came; staying empty means no request was
     * made.
     */
    private final List<String> queries = new ArrayList<String>();
    private Activity activity;
    private WebAppInterface page;
    private ServiceController<RssService> service;

    @Before
    public void setUp() throws Exception {
        // AsyncTask background work now runs on the calling thread, so the fetch ends inside
        // startCommand; the idle in run() then delivers the result on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        URI rss = URI.create(activity.getString(R.string.rss));
        // R.string.rss must name an explicit port: URI.getPort gives -1 without one, and
        // InetSocketAddress rejects that value.
        server = HttpServer.create(new InetSocketAddress(rss.getHost(), rss.getPort()), 0);
        server.createContext(rss.getPath(), exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = feed == null ? new byte[0] : feed.getBytes("UTF-8");
            // A length of -1 tells HttpServer that the 404 carries no body, while 0 would mean a
            // chunked body.
            exchange.sendResponseHeaders(feed == null ? 404 : 200, feed == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        page = (WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("XChange");
        // Uses the very intent StartActivity sent, and only creates the service; each run() then
        // sends its own start command.
        service = Robolectric.buildService(RssService.class, shadowOf(activity.getApplication()).getNextStartedService()).create();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Every feed has two items and the helper's item comes first; the tests show that only that
     * first item is notified, never "Older".
     */
    private static String feed(String title, String link, String description) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Listings</title><link>http://localhost/</link>"
                + "<item><title>" + title + "</title><link>" + link + "</link><description>" + description + "</description></item>"
                + "<item><title>Older</title><link>http://localhost/old</link><description>old</description></item>"
                + "</channel></rss>";
    }

    /** One start of the service, its AsyncTask run to the end; gives notification 4414, if posted. */
    private Notification run() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Clearing first means a run that posts nothing gives null instead of an earlier
        // notification.
        manager.cancelAll();
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(4414);
    }

    @Test
    public void newsOfTheFeedIsNotifiedAndOpensInTheApp() throws Exception {
        page.write("isAltUrl", "1");
        page.write("packageName", "com.melteren.TVListingsbyHour");
        page.write("packageVersion", "4.0");
        page.write("language", "es");
        page.write("country", "ES");
        page.write("cryptEmail", "a+b@c.d");
        feed = feed("New film", "https://localhost/news/1", "<![CDATA[<p>Tonight <b>at 9</b></p>]]>");

        Notification notification = run();

        assertEquals("isAlt=1&id=com.melteren.TVListingsbyHour&v=4.0&lang=es&country=ES&hash=a%2Bb%40c.d", queries.get(0));
        assertEquals("New film", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The CDATA markup is stripped: "<p>Tonight <b>at 9</b></p>" becomes "Tonight at 9".
        assertEquals("Tonight at 9", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Tonight at 9", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Title, link and text are joined with " xxxxyyyy " and stored under last_rss_title; this
        // stored value is what decides whether a later item counts as new.
        assertEquals("New film xxxxyyyy https://localhost/news/1 xxxxyyyy Tonight at 9",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("last_rss_title", ""));

        // The notification opens StartActivity with the item's link, and because that link is on
        // the site's host, StartActivity loads it as is.
        notification.contentIntent.send();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(StartActivity.class, open).setup().get();
        assertEquals("https://localhost/news/1", shadowOf((WebView) opened.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void onlyAnItemWithAnotherLinkIsNotifiedAgain() {
        feed = feed("New film", "http://localhost/news/1", "text");
        run();
        // The same link a second time posts nothing.
        assertNull(run());

        feed = feed("Next film", "http://localhost/news/2", "text");
        assertEquals("Next film", run().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        feed = feed("Film without text", "http://localhost/news/3", "");
        // An empty description still gives a notification.
        assertEquals("Film without text", run().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nothingIsPostedWhenOffOrWhenTheFeedFails() {
        feed = feed("New film", "http://localhost/news/1", "text");
        page.write("notifsoff", "1");
        assertNull(run());
        // When notifications are off the feed is never even requested.
        assertTrue(queries.isEmpty());

        page.write("notifsoff", "");
        feed = null;
        assertNull(run());
        feed = "<rss><channel><item><title>Broken";
        assertNull(run());
        // Each failure, the 404 and the cut-off XML alike, logs one line under "0ERROR".
        assertEquals(2, ShadowLog.getLogsForTag("0ERROR").size());

        feed = feed("New film", "http://localhost/news/1", "text");
        // Nothing was recorded while notifications were off or while the feed failed, so the same
        // item still counts as new.
        assertEquals("New film", run().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
