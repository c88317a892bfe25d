/*
 * Plays the audio URI passed in the "audioFile" extra, with play and pause buttons and a seek bar,
 * and stores the playback position in the "downloads" SQLite table so that reopening the same file
 * resumes where it stopped. onCreate calls getInit to build the player, open the database and
 * restore the saved position, then starts seekUpdation, which moves the bar every 10 seconds. Each
 * progress change, from the user or from the timer, rewrites the file's row. Back stops playback
 * and returns to NoConnectionActivity.
 */
package com.melteren.TVListingsbyHour.Video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melteren.TVListingsbyHour.NoConnectionActivity;
import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.Utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicAndroidActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {   
	MediaPlayer player;
	Button play_button;
	Button pause_button;
	TextView text_shown;
	SeekBar seek_bar;
	String audioFile="";
	/**
	 * Last path segment of audioFile, used as the key in the downloads table's file column.
	 */
	String sqlAudioFile="";
	SQLiteDatabase mydatabase;
	
	Handler seekHandler = new Handler();
	 
	/**
	 * Posted to seekHandler so that seekUpdation runs again on the main thread.
	 */
	Runnable run = new Runnable() {
	    @Override
	    public void run() {
	        seekUpdation();
	    }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Bundle extras = getIntent().getExtras();
	  audioFile = extras.getString("audioFile");
	  
	  setContentView(R.layout.audio_player);
	  getInit();

	  // Needs getInit first, since it reads player and seek_bar.
	  seekUpdation();    
	}
	@Override
	public void onBackPressed() {
		player.stop(); 
		// These shared static fields are set before NoConnectionActivity starts so it can use
		// them.
		Tools.DownloadPageTitle=this.getString(R.string.nocondescrip_with_downloads_btn2);
		Tools.DownloadPageStatus="downloaded";
		Intent intent = new Intent(this, NoConnectionActivity.class);
		startActivity(intent);  
		finish();
	} 

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	
	    // seekUpdation's setProgress also fires this callback, so only user drags move the player.
	    if (fromUser) {
	        player.seekTo(progress);
	        seekBar.setProgress(progress);
	    }
	    
	    // Remember the playback position of this file
	    if (mydatabase !=null && mydatabase.isOpen()){
    		// Positions are in milliseconds; for example, progress 30000 with max 180000 records
    		// 30 s of a 3 min file.
    		String sql = "update downloads set fechaAdded='"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())+"',duracionActual="+progress+",duracionMax="+seekBar.getMax()+" where file=?";
    		mydatabase.execSQL(sql, new Object[]{String.valueOf(sqlAudioFile)});
    	}
	}
	public void getInit()  {
		Uri audioUri = Uri.parse(audioFile);
		// A URI ending in /song.mp3 gives the key song.mp3.
		sqlAudioFile=audioUri.getLastPathSegment();
		seek_bar=(SeekBar)findViewById(R.id.seek_bar);
	    play_button=(Button)findViewById(R.id.play_button);
	    pause_button=(Button)findViewById(R.id.pause_button);
	    text_shown=(TextView)findViewById(R.id.text_shown);
	    player = MediaPlayer.create(this, audioUri);
		// The max is the duration in milliseconds, so bar progress and seekTo share one unit.
		seek_bar.setMax(player.getDuration());
		if ( mydatabase ==null || !mydatabase.isOpen()){
			mydatabase = openOrCreateDatabase("downloads", MODE_PRIVATE, null);
		}
		// Resume from the last saved position
		String sql = "select * from downloads where file=?";
		Cursor ds = mydatabase.rawQuery(sql, new String[]{String.valueOf(sqlAudioFile)});
		// With no saved row, playback starts at zero.
		if (ds.getCount()>0){
			ds.moveToFirst();
    		int duracionActual = ds.getInt(ds.getColumnIndex("duracionActual"));
			seek_bar.setProgress(duracionActual);
			player.seekTo(duracionActual);
        }
		ds.close();
		play_button.setOnClickListener(this);
	    pause_button.setOnClickListener(this);
	    seek_bar.setOnSeekBarChangeListener(this); 
	}
	
	public void seekUpdation() {
		seek_bar.setProgress(player.getCurrentPosition());
	   // Reschedules itself every 10 seconds, so the bar and the saved row update at that
	   // interval, until onDestroy removes it.
	   seekHandler.postDelayed(run, 10000);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback first stops run from reading a released player.
		seekHandler.removeCallbacks(run);
		player.release();
		mydatabase.close();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
	    case R.id.play_button:
	    	text_shown.setText("Playing...");
	    	player.start();
	        break;
	    case R.id.pause_button :
	    	player.pause();
	    	text_shown.setText("Paused...");
	       break;
	    default:
	       break;
	    }
	 }
}
