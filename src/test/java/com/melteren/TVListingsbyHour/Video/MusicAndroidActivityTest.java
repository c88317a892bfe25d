/*
 * Tests MusicAndroidActivity as the bridge's playAudioFileLocal opens it for audiobooks/show.mp3,
 * with ShadowMediaPlayer standing in for the decoder and reporting a duration of 60000 ms. saved()
 * stores a row with a position, and row() reads back position, duration and fechaAdded. The tests
 * cover the play and pause labels, cleanup on back and on destroy, resuming at the saved position
 * clamped to the duration, and how the position is saved as playback goes on and when the user
 * drags.
 */
package com.melteren.TVListingsbyHour.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.melteren.TVListingsbyHour.NoConnectionActivity;
import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.StartActivity;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** Opens the player from the page's XChange; the device's decoder is ShadowMediaPlayer, told the file's duration. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndroidActivityTest {

    /**
     * playAudioFileLocal gets only the name, and the player is expected to open this full path.
     */
    private final String path = new File(Environment.getExternalStorageDirectory(), "audiobooks/show.mp3").getPath();
    private Activity start;
    private SQLiteDatabase db;
    private ActivityController<MusicAndroidActivity> last;

    @Before
    public void setUp() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        db = start.openOrCreateDatabase("downloads", 0, null);
        // The media info must be keyed by the same data source the player sets, built from the
        // same path: a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(start, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void saved(int duracionActual) {
        // The maximum starts at 0 and fechaAdded at an old value, so the tests can see the player
        // overwrite both.
        db.execSQL("INSERT INTO downloads VALUES('show.mp3','Book A','Chapter 1',1,'2026-01-01','2000-01-01 00:00','es','Author','',?,0,'downloaded','')",
                new Object[]{duracionActual});
    }

    private String row() {
        Cursor ds = db.rawQuery("select duracionActual, duracionMax, fechaAdded from downloads", null);
        ds.moveToFirst();
        // Gives "position|duration|fechaAdded", for example "45000|60000|..." after a drag.
        String row = ds.getInt(0) + "|" + ds.getInt(1) + "|" + ds.getString(2);
        ds.close();
        return row;
    }

    private MusicAndroidActivity player() {
        WebAppInterface page = (WebAppInterface) shadowOf((WebView) start.findViewById(R.id.webView)).getJavascriptInterface("XChange");
        // Every call opens a new player; last keeps the controller of the newest one for
        // destroy().
        page.playAudioFileLocal("show.mp3");
        Intent intent = shadowOf(start.getApplication()).getNextStartedActivity();
        last = Robolectric.buildActivity(MusicAndroidActivity.class, intent).setup();
        return last.get();
    }

    @Test
    public void playsPausesAndGoesBackToTheDownloads() {
        MusicAndroidActivity activity = player();
        assertEquals(path, shadowOf(activity.player).getSourceUri().toString());

        activity.play_button.performClick();
        assertTrue(activity.player.isPlaying());
        assertEquals("Playing...", activity.text_shown.getText().toString());
        activity.pause_button.performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals("Paused...", activity.text_shown.getText().toString());

        activity.onBackPressed();
        // Back stops the player, finishes the screen and opens the downloads page.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.player).getState());
        assertTrue(activity.isFinishing());
        assertEquals(NoConnectionActivity.class.getName(),
                shadowOf(start.getApplication()).getNextStartedActivity().getComponent().getClassName());

        last.destroy();
        // Destroy removes the pending tick, releases the player (END) and closes the database.
        assertFalse(activity.seekHandler.hasCallbacks(activity.run));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
        assertFalse(activity.mydatabase.isOpen());
    }

    @Test
    public void resumesAtTheSavedPositionClampedToTheDuration() {
        // With no row, playback starts at 0. After saved(30000) the player resumes at 30000, and a
        // saved 90000 is past the 60000 duration, so it is clamped to 60000.
        MusicAndroidActivity fromZero = player();
        saved(30000);
        MusicAndroidActivity resumed = player();
        db.execSQL("update downloads set duracionActual=90000");
        MusicAndroidActivity pastTheEnd = player();

        // the player's seeks end, then the next tick moves the bar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, fromZero.player.getCurrentPosition());
        assertEquals(0, fromZero.seek_bar.getProgress());
        assertEquals(30000, resumed.player.getCurrentPosition());
        assertEquals(30000, resumed.seek_bar.getProgress());
        assertEquals(60000, pastTheEnd.player.getCurrentPosition());
        assertEquals(60000, pastTheEnd.seek_bar.getProgress());
    }

    @Test
    public void positionIsSavedAsPlaybackGoesOnAndWhenTheUserDrags() {
        saved(0);
        MusicAndroidActivity activity = player();

        activity.play_button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int position = activity.seek_bar.getProgress();
        // Ten seconds of playing moves the bar beyond 9000 ms.
        assertTrue(position > 9000);
        // The row takes the bar's position and the real duration of 60000.
        assertTrue(row().startsWith(position + "|60000|"));
        // fechaAdded is rewritten, so it no longer holds the old value saved() put there.
        assertNotEquals("2000-01-01 00:00", row().split("\\|")[2]);

        // A drag by the user (fromUser true) seeks the player and saves the new position; the idle
        // lets the seek finish.
        activity.onProgressChanged(activity.seek_bar, 45000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45000, activity.player.getCurrentPosition());
        assertTrue(row().startsWith("45000|60000|"));
    }
}
