/*
 * Calls the download and playback methods of the XChange bridge against the real "downloads" table
 * that StartActivity creates and an "audiobooks" folder under external storage. insert() adds a
 * row, with or without its file; openedPage() starts the NoConnectionActivity the last call asked
 * for, and html() reads the HTML it loaded. The tests cover starting a download and the page its
 * completion opens, playing a file already present, the listing pages, delete with confirmation,
 * and the two text listings.
 */
package com.melteren.TVListingsbyHour.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.melteren.TVListingsbyHour.NoConnectionActivity;
import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.StartActivity;
import com.melteren.TVListingsbyHour.Video.MusicAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** Calls the XChange bound in StartActivity as the page would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadsTest.LegacyStorageRequest.class)
public class DownloadsTest {

    /**
     * Robolectric's Request shadow takes only the standard folders, as scoped storage does, and
     * not under the storage that Environment gives; an app that targets 23 has legacy storage on
     * the device, where the platform makes the folder under that storage, whatever its name.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real request is returned so that calls on it can still be chained.
         */
        @RealObject private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder is made under the storage Environment gives, named after dirType, and
            // created first, as the platform does on the device.
            File base = new File(Environment.getExternalStorageDirectory(), dirType);
            base.mkdirs();
            setDestinationFromBase(base, subPath);
            return request;
        }
    }

    /**
     * The folder the bridge downloads into, plays from and deletes from.
     */
    private final File audiobooks = new File(Environment.getExternalStorageDirectory(), "audiobooks");
    private Activity activity;
    private WebAppInterface page;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        page = (WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("XChange");
        // Mode 0 is MODE_PRIVATE; this is the same database file StartActivity created, opened
        // here to add and read rows directly.
        db = activity.openOrCreateDatabase("downloads", 0, null);
        // Leaves the started-activity queue empty, so openedPage() reads the activity started by
        // the call under test.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    private void insert(String file, String titulo, String fechaAdded, int duracionActual, String estado, boolean onDevice) throws Exception {
        // Values follow the table's column order: file, libro, titulo, orden, fechaReleased,
        // fechaAdded, idioma, autor, descrip, duracionActual, duracionMax, estado, aux. Every row
        // gets book "Book A", order 1 and a maximum of 2000.
        db.execSQL("INSERT INTO downloads VALUES(?,'Book A',?,1,'2026-01-01',?,'es','Author','',?,2000,?,'')",
                new Object[]{file, titulo, fechaAdded, duracionActual, estado});
        audiobooks.mkdirs();
        // With onDevice false the row stays but no file exists, which is how the tests model a
        // download that never arrived.
        if (onDevice) new File(audiobooks, file).createNewFile();
    }

    private String rows() {
        // The bridge's execSQL answers with a JSON array of objects; ordering by file keeps the
        // string stable between runs.
        return page.execSQL("select file from downloads order by file");
    }

    /** The downloads page that the last call opened, as NoConnectionActivity loads it. */
    private NoConnectionActivity openedPage() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NoConnectionActivity.class, intent).setup().get();
    }

    private static String html(Activity downloadsPage) {
        return shadowOf((WebView) downloadsPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newFileIsDownloadedAndItsEndOpensTheDownloadsPage() {
        // Arguments are URL, book, title, maximum duration, order, language, release date and
        // author; the row's file is the URL's last path segment.
        page.playAudioFile("http://localhost/audio/show.mp3", "Book A", "Chapter 1", "3600", "2", "es", "2026-01-01", "Author");

        // Each non-null value comes back with the suffix shown, while a null column gives an empty
        // string with no suffix.
        assertEquals("[{\"file\":\"show.mp3'comilla\",\"libro\":\"Book A'comilla\",\"titulo\":\"Chapter 1'comilla\",\"orden\":\"2'comilla\","
                        + "\"fechaReleased\":\"2026-01-01'comilla\",\"idioma\":\"es'comilla\",\"autor\":\"Author'comilla\",\"duracionMax\":\"3600'comilla\",\"empty\":\"\"}]",
                page.execSQL("select file,libro,titulo,orden,fechaReleased,idioma,autor,duracionMax,null as empty from downloads"));
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://localhost/audio/show.mp3"), shadowOf(request).getUri());
        // The shadow above puts the download at audiobooks/show.mp3 under external storage.
        assertEquals(Uri.fromFile(new File(audiobooks, "show.mp3")), shadowOf(request).getDestination());
        assertEquals(activity.getString(R.string.download_started), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // The completion broadcast opens the downloads page, headed with
        // R.string.nocondescrip_with_downloads_btn2; the idle lets the receiver run first.
        assertTrue(html(openedPage()).contains("<h3>" + activity.getString(R.string.nocondescrip_with_downloads_btn2) + "</h3>"));
    }

    @Test
    public void fileOnTheDeviceOpensThePlayer() throws Exception {
        insert("show.mp3", "Chapter 1", "2026-01-01 10:00", 0, "downloaded", true);

        page.playAudioFile("http://localhost/audio/show.mp3", "Book A", "Chapter 1", "3600", "2", "es", "2026-01-01", "Author");

        // A row whose file is on the device needs no download, so the player opens directly with
        // the file's full path.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        Intent player = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MusicAndroidActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(audiobooks, "show.mp3").getPath(), player.getStringExtra("audioFile"));
    }

    @Test
    public void downloadsPageListsTheRowsOfItsStatus() throws Exception {
        // The title holds an apostrophe and angle brackets, so that the escaping in the page can
        // be checked.
        insert("one.mp3", "One's <Live>", "2026-01-01 10:00", 500, "downloaded", true);
        insert("two.mp3", "Two", "2026-01-02 10:00", 1000, "downloaded", true);
        insert("gone.mp3", "Gone", "2026-01-03 10:00", 0, "started", false);

        page.openLocalFilesActivity();
        NoConnectionActivity downloadsPage = openedPage();
        String html = html(downloadsPage);
        // Two, added later, is listed before One.
        assertTrue(html.indexOf("Book A - Two") < html.indexOf("Book A - One"));
        // A row marked "started" is not on the "downloaded" page.
        assertFalse(html.contains("Gone"));
        assertTrue(html.contains("<p>Last access:2026-01-01 10:00h</p>"));
        // The bar shows duracionActual over duracionMax as a percentage: 500 of 2000 gives 25.
        assertTrue(html.contains("aria-valuenow=\"25\""));
        assertTrue(html.contains("<h4 class=\"media-heading\">Book A - One&#39;s &lt;Live&gt;</h4>"));
        assertTrue(html.contains("onclick=\"playAudioFileLocal(&quot;one.mp3&quot;)\""));
        // Text in the page is HTML-escaped: an apostrophe becomes &#39;, angle brackets become
        // &lt; and &gt;, and quotes inside attributes become &quot;.
        assertTrue(html.contains("XChange.deleteFile(&quot;one.mp3&quot;,&quot;One&#39;s &lt;Live&gt;&quot;)"));
        ((NoConnectionActivity.JsInterface) shadowOf((WebView) downloadsPage.findViewById(R.id.webView))
                .getJavascriptInterface("XChangeDownloads")).quit();
        assertTrue(downloadsPage.isFinishing());

        // getStatusPage uses its first argument as the heading and lists only the rows with the
        // status given as the second.
        page.getStatusPage("In progress", "started");
        downloadsPage = openedPage();
        html = html(downloadsPage);
        assertTrue(html.contains("<h3>In progress</h3>") && html.contains("Book A - Gone"));
        assertFalse(html.contains("Book A - One"));
        downloadsPage.onBackPressed();
        assertTrue(downloadsPage.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndTheFile() throws Exception {
        insert("one.mp3", "One", "2026-01-01 10:00", 500, "downloaded", true);

        page.deleteFile("one.mp3", "One");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is R.string.delete with {file} replaced by the title, not by the file
        // name.
        assertEquals(activity.getString(R.string.delete).replace("{file}", "One"), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling keeps both the file and the row.
        assertTrue(new File(audiobooks, "one.mp3").exists());
        assertEquals("[{\"file\":\"one.mp3'comilla\"}]", rows());

        page.deleteFile("one.mp3", "One");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(audiobooks, "one.mp3").exists());
        assertEquals("[]", rows());
        // Confirming removes both, then reopens the downloads page.
        assertEquals(NoConnectionActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        File outside = new File(Environment.getExternalStorageDirectory(), "one.mp3");
        outside.createNewFile();
        page.deleteFile("../one.mp3", "One");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A name that climbs out of the folder does not delete the file it points to.
        assertTrue(outside.exists());
    }

    @Test
    public void listingsTellDownloadedFromStarted() throws Exception {
        insert("one.mp3", "One", "2026-01-01 10:00", 500, "downloaded", true);
        insert("gone.mp3", "Gone", "2026-01-03 10:00", 0, "downloaded", false);
        new File(audiobooks, "other.mp3").createNewFile();

        // Entries are the file name with its dot removed, the book as Tools.slug forms it, the
        // position, the maximum and a status, joined with " xxxx ". A row whose file is missing is
        // reported as started, and a file with no row is not listed at all.
        assertEquals("onemp3|book-a|500|2000|downloaded xxxx gonemp3|book-a|0|2000|started", page.getDownloadedFiles());
        // The old listing gives only the rows whose files are on the device.
        assertEquals("onemp3|book-a|500|2000|downloaded", page.getDownloadedFilesOld());

        // A delete statement sent through execSQL throws SQLiteException and leaves every row in
        // place.
        assertThrows(SQLiteException.class, () -> page.execSQL("delete from downloads"));
        assertEquals("onemp3|book-a|500|2000|downloaded xxxx gonemp3|book-a|0|2000|started", page.getDownloadedFiles());
    }
}
