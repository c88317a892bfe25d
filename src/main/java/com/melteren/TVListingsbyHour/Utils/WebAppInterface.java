/*
 * Connects a WebView page's JavaScript to Android: the page can show toasts and dialogs, store
 * values through Tools, share the current page and manage audiobook downloads. downloadFile
 * creates the "downloads" SQLite table if needed and inserts a row keyed by the URL's last path
 * segment. It then queues a DownloadManager request into an "audiobooks" folder on external
 * storage and registers onComplete, which opens the downloads page when a download finishes.
 * playAudioFile plays a file through MusicAndroidActivity when both its row and its file exist,
 * and otherwise starts a download. The status and downloads pages get their title and status only
 * through the shared fields Tools.DownloadPageTitle and Tools.DownloadPageStatus.
 */
package com.melteren.TVListingsbyHour.Utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.melteren.TVListingsbyHour.NoConnectionActivity;
import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.Video.MusicAndroidActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every annotated method becomes callable from page script once an instance is added to a WebView
 * as a JavaScript interface, and each one works through the context given at construction.
 */
public class WebAppInterface {
    String html="";
    /**
     * Used for dialogs, database opens, string lookups and activity starts, so the AlertDialogs
     * here need a context that can show windows, such as an Activity.
     */
    public Context mContext;
    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context c) {
        mContext = c;
    }
    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog has a message but no buttons, so it closes only through back or an outside
        // touch.
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @JavascriptInterface
    public String read(String name){
        // Delegates to Tools with the stored context, and the storage format is whatever Tools
        // uses.
        return Tools.read(mContext,name);
    }
    @JavascriptInterface
    public void write(String name, String value){
        Tools.write(mContext,name,value);
    }

    @JavascriptInterface
    public void exit(){
        // Ends the whole app process, not just the current activity.
        System.exit(0);
    }

    @JavascriptInterface
    public void deleteFile(final String file, String titulo){
        // The title comes from R.string.delete with "{file}" replaced by titulo, and nothing is
        // deleted unless the positive button is pressed.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.delete).replace("{file}",titulo))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("downloads",Context.MODE_PRIVATE, null);
                        // The bound parameter removes every row whose file column equals the
                        // argument exactly.
                        mydatabase.execSQL("delete from downloads where file=?", new Object[]{file});
                        // Only the last name of the path is kept, so "a/b/ch1.mp3" maps to
                        // audiobooks/ch1.mp3, the same place downloadFile saves to.
                        String mp3File = Environment.getExternalStorageDirectory().toString() + "/audiobooks/"+new File(file).getName();
                        File fileF= new File(mp3File);
                        if(fileF.exists()) fileF.delete();
                        dialog.dismiss();
                        // Reopens the status page with the current Tools title and status so the
                        // page shows the list after the deletion.
                        getStatusPage(Tools.DownloadPageTitle,Tools.DownloadPageStatus);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                }).show();
    }

    @JavascriptInterface
    public void playAudioFile(String url, String libro, final String titulo, final String duracion, final String orden, final String idioma, final String fechaReleased, final String autor){
        // A URL ending in /ch1.mp3 gives "ch1.mp3", the same value downloadFile stores in the file
        // column.
        String fileName = Uri.parse(url).getLastPathSegment();
        final String mp3File = Environment.getExternalStorageDirectory().toString() + "/audiobooks/"+fileName;
        File fileO= new File(mp3File);

        SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("downloads",Context.MODE_PRIVATE, null);
        Cursor ds=mydatabase.rawQuery("select * from downloads where file=?",new String[]{String.valueOf(fileName)});
        // Both checks are needed, because a row can exist before its download finishes, and a file
        // may remain after its row is gone.
        if (ds.getCount()>=1 && fileO.exists()){
            // already downloaded: play it from local storage
            playLocalAudioFile(mp3File);
        }else {  //audio file not downloaded yet
            // A leftover file without a matching row is removed before a new download is queued.
            if(fileO.exists()) fileO.delete();
            downloadFile(url,libro,titulo,duracion,orden,idioma,fechaReleased,autor);
        }
        ds.close();

    }
    @JavascriptInterface
    public void playAudioFileLocal(String file){
        // Takes a bare file name relative to the audiobooks folder, whereas playLocalAudioFile
        // takes a full path.
        final String mp3File = Environment.getExternalStorageDirectory().toString() + "/audiobooks/"+file;
        playLocalAudioFile(mp3File);

    }

    @JavascriptInterface
    public  void playLocalAudioFile(String file){
        // open the player activity with the local audio file
        Intent in = new Intent(mContext, MusicAndroidActivity.class);
        Bundle b = new Bundle();
        // The path reaches the player only under the key "audioFile".
        b.putString("audioFile", file);
        in.putExtras(b);
        mContext.startActivity(in);
    }


    @JavascriptInterface
    public  String getDownloadedFiles(){
        String path = Environment.getExternalStorageDirectory().toString()+"/audiobooks";
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        String files="";
        SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("downloads",Context.MODE_PRIVATE, null);
        String statusMode="";
        // Reports every stored row, whether or not its file is present yet.
        Cursor ds=mydatabase.rawQuery("Select * from downloads",null);
        if(ds.getCount()>0){
            ds.moveToFirst();
            while ( !ds.isAfterLast() ) {
                String libro=Tools.slug(ds.getString(ds.getColumnIndex("libro")));
                String durAct=ds.getString(ds.getColumnIndex("duracionActual"));
                String durMax=ds.getString(ds.getColumnIndex("duracionMax"));
                // Strips every character that isn't a letter or digit, so "ch-1.mp3" becomes
                // "ch1mp3".
                String fn=ds.getString(ds.getColumnIndex("file")).replaceAll("[^A-Za-z0-9]","");
                statusMode="started";
                // The status is "downloaded" only when the unstripped stored name appears in the
                // folder listing, and otherwise it stays "started".
                if(Arrays.asList(f.list()).contains(ds.getString(ds.getColumnIndex("file")))) statusMode="downloaded";
                // Rows are joined with " xxxx " and fields with "|", e.g.
                // "ch1mp3|slug|0|3600|downloaded xxxx ch2mp3|slug|0|1800|started", and an empty
                // table returns "".
                if(files!="") files=files+" xxxx "+fn+"|"+libro+"|"+durAct+"|"+durMax+"|"+statusMode;
                else  files=fn+"|"+libro+"|"+durAct+"|"+durMax+"|"+statusMode;
                ds.moveToNext();
            }

        }
        ds.close();
        return files;
    }
    @JavascriptInterface
    public  String getDownloadedFilesOld(){
        String path = Environment.getExternalStorageDirectory().toString()+"/audiobooks";
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        // Walks the files in the folder instead of the rows, so a row without a file is left out,
        // and every entry reports "downloaded".
        File file[] = f.listFiles();
        String files="";
        SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("downloads",Context.MODE_PRIVATE, null);
        for (int i=0; i < file.length; i++)
        {
            String fn=file[i].getName();
            Cursor ds=mydatabase.rawQuery("Select * from downloads where file=?",new String[]{fn});
            // A file with no matching row is skipped.
            if(ds.getCount()>0){
                ds.moveToFirst();
                String libro=Tools.slug(ds.getString(ds.getColumnIndex("libro")));
                String durAct=ds.getString(ds.getColumnIndex("duracionActual"));
                String durMax=ds.getString(ds.getColumnIndex("duracionMax"));
                fn=fn.replaceAll("[^A-Za-z0-9]","");
                if(files!="") files=files+" xxxx "+fn+"|"+libro+"|"+durAct+"|"+durMax+"|downloaded";
                else  files=fn+"|"+libro+"|"+durAct+"|"+durMax+"|downloaded";
            }
            ds.close();


        }
        return files;
    }
    //Opens the downloads page
    @JavascriptInterface
    public void openLocalFilesActivity(){
        generateDownloadsPage();
    }

    @JavascriptInterface
    public String execSQL(String sql){
        // read-only: the page may query the downloads, not change them
        SQLiteDatabase mydatabase = SQLiteDatabase.openDatabase(mContext.getDatabasePath("downloads").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor ds=mydatabase.rawQuery(sql,null);
        JSONArray resultSet     = new JSONArray();
        JSONObject rowObject             = null;

        // On an empty result moveToFirst moves nowhere and isAfterLast is already true, so the
        // method returns "[]".
        ds.moveToFirst();
        while ( ds.isAfterLast() == false ) {
            // Each row becomes one JSON object whose values are all read as strings, whatever
            // their column type.
            int totalColumn = ds.getColumnCount();

            rowObject = new JSONObject();

            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if( ds.getColumnName(i) != null )
                {
                    try
                    {
                        if( ds.getString(i) != null ) //null values are stored as empty strings
                        {
                            Log.d("TAG_NAME", ds.getString(i) );
                            // A non-null value gets the text 'comilla appended, so "abc" is
                            // returned as "abc'comilla".
                            rowObject.put( ds.getColumnName(i) ,  ds.getString(i)+"'comilla" );
                        }
                        else
                        {
                            rowObject.put( ds.getColumnName(i) ,  "" );
                        }
                    }
                    catch( Exception e )
                    {
                        // A column that fails is logged and skipped, and the row is still added
                        // without it.
                        Log.d("TAG_NAME", e.getMessage()  );
                    }
                }
            }
            resultSet.put(rowObject);
            ds.moveToNext();
        }
        ds.close();
        Log.d("TAG_NAME", resultSet.toString() );

        return resultSet.toString();
    }
    /**
     * The filter matches on the action alone, so any DownloadManager completion broadcast opens
     * the downloads page.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            generateDownloadsPage();
        }
    };
    @JavascriptInterface
    public void getStatusPage(String titulo, String estado){
        // NoConnectionActivity is started without extras, so these two static fields are the only
        // way the title and status travel.
        Tools.DownloadPageTitle=titulo;
        Tools.DownloadPageStatus=estado;
        Intent intent = new Intent(mContext, NoConnectionActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void generateDownloadsPage(){
        Tools.DownloadPageTitle=mContext.getString(R.string.nocondescrip_with_downloads_btn2);
        // The downloads page always uses the fixed status "downloaded" and a title from resources.
        Tools.DownloadPageStatus="downloaded";
        Intent intent = new Intent(mContext, NoConnectionActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void downloadFile(String url,String libro,String titulo,String duracion,String orden,String idioma,String fechaReleased,String autor){

        SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("downloads",Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps the rows already stored, so this statement can run on every
        // download.
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS downloads(" +
                "file VARCHAR," +
                "libro VARCHAR," +
                "titulo VARCHAR," +
                "orden INT," +
                "fechaReleased VARCHAR," +
                "fechaAdded VARCHAR," +
                "idioma VARCHAR," +
                "autor VARCHAR," +
                "descrip VARCHAR," +
                "duracionActual INT," +
                "duracionMax INT," +
                "estado VARCHAR," +
                "aux VARCHAR);");

        // The values are matched by position to the 13 columns in table order: eight bound values,
        // then descrip empty, duracionActual '0', duracionMax bound to duracion, estado
        // 'downloaded' and aux empty.
        String sql="INSERT INTO downloads VALUES(?,?,?,?,?,?,?,?,'','0',?,'downloaded','')";
        mydatabase.execSQL(sql, new Object[]{
                Uri.parse(url).getLastPathSegment(),
                libro,
                titulo,
                orden,
                fechaReleased,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                idioma,
                autor,
                duracion});

        //create folder called audiobooks in external storage
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/audiobooks");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setDescription(mContext.getString(R.string.downloading)+"...");
        request.setTitle(mContext.getString(R.string.downloading)+" "+titulo);
        // allowScanningByMediaScanner and setNotificationVisibility need API 11 (Honeycomb) or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        // This setTitle replaces the one set above, so the notification title is the plain
        // downloading string.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(mContext.getString(R.string.downloading));
        // The file name is the URL's last path segment under the public "/audiobooks" folder,
        // which matches the file column and the paths that the play and delete methods build.
        request.setDestinationInExternalPublicDir("/audiobooks", Uri.parse(url).getLastPathSegment());
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id isn't kept, and completion is noticed only through the
        // broadcast receiver.
        manager.enqueue(request);

        // The receiver is registered again after each queued download.
        mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(mContext.getString(R.string.download_started));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    @JavascriptInterface
    public void share(){

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The subject and text come from the static Tools.currentTitle and Tools.currentURL,
            // not from the page call.
            share.putExtra(Intent.EXTRA_SUBJECT, Tools.currentTitle);
            share.putExtra(Intent.EXTRA_TEXT, Tools.currentURL);
            mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.sharemsg)));
        }
    }
