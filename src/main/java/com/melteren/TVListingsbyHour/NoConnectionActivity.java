/*
 * Shows an offline list of downloaded audio files in a WebView, built from a bundled HTML template
 * and a local SQLite table. onCreate configures the WebView, exposes two JavaScript bridges and
 * calls generateHTML, which fills the template's {DOWNLOADS} and {TITLE} placeholders; onResume
 * rebuilds the page each time the screen returns. Which rows appear depends on the static
 * Tools.DownloadPageStatus, which must be non-null, and Tools.DownloadPageTitle supplies the
 * heading. Page script plays or deletes files through XChange and closes the screen through
 * XChangeDownloads.quit.
 */
package com.melteren.TVListingsbyHour;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melteren.TVListingsbyHour.Utils.Tools;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class NoConnectionActivity extends Activity  {

    private static final String TAG = NoConnectionActivity.class.getName();

    WebView webView;
    String TITLE ="";
    String url ="";
    Uri APP_URI, WEB_URL;
    private GoogleApiClient mClient;
    boolean estoyendeeplinking=true;
    private String articleId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {






        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplinking);

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.addJavascriptInterface(new WebAppInterface(this), "XChange");
        // This is the second bridge: page script calls XChangeDownloads.quit() to close this
        // screen.
        webView.addJavascriptInterface(new JsInterface(this), "XChangeDownloads");
        webView.getSettings().setJavaScriptEnabled(true);

        String userAgent = webView.getSettings().getUserAgentString()+" examplevendor |"+getApplicationContext().getPackageName();
        userAgent+="|4.0";
        webView.getSettings().setUserAgentString(userAgent);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);

        // Allow JavaScript to open a new page
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Allow JavaScript to open multiple pages
        webView.getSettings().setSupportMultipleWindows(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        generateHTML();
    }

    public void generateHTML() {

        // forzamos visualización listado offline
        Tools.forceWebViewAppear=true;

        String html="";
        String mLine="";
        BufferedReader reader = null;

        // The private downloads database is opened on each rebuild and closed at the end. The
        // CREATE TABLE IF NOT EXISTS keeps the query below from failing before any download has
        // been recorded.
        SQLiteDatabase mydatabase =  openOrCreateDatabase("downloads",MODE_PRIVATE,null);


        // por si acaso
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS downloads(file VARCHAR,libro VARCHAR,titulo VARCHAR,orden INT,fechaReleased VARCHAR,fechaAdded VARCHAR,idioma VARCHAR,autor VARCHAR,descrip VARCHAR,duracionActual INT,duracionMax INT,estado VARCHAR,aux VARCHAR);");


        // If the asset cannot be read, the error is ignored and html keeps whatever was read,
        // possibly nothing, so the page may load blank.
        try {
            reader = new BufferedReader( new InputStreamReader(getAssets().open("downloads.html")));



            // Lines are joined with no newline between them, so the template must not depend on
            // line breaks; for instance, a // comment in its script would swallow everything after
            // it.
            while (( mLine = reader.readLine()) != null) {



                html+=mLine;

            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        String replaceText="";

        String status=Tools.DownloadPageStatus;
        String Pagetitulo=Tools.DownloadPageTitle;
        String sql="";
        String[] sqlArgs=null;
        // Status downloaded selects every row and then filters by whether the file exists. Any
        // other status selects only rows whose estado equals it and shows them whether or not the
        // file exists. Both sort descending on the fechaAdded text.
        if(status.equals("downloaded")) sql="Select * from downloads order by fechaAdded desc";
        else {
            sql="Select * from downloads where estado=? order by fechaAdded desc";
            sqlArgs=new String[]{status};
        }

        Cursor ds =  mydatabase.rawQuery(sql,sqlArgs);
        // moveToFirst plus a counted loop of moveToNext visits each row once, and with zero rows
        // the loop body never runs.
        ds.moveToFirst();
        for(int i=0 ; i<ds.getCount() ; i++){

            String file = ds.getString(ds.getColumnIndex("file"));
            // Files are looked up in an audiobooks folder at the root of external storage.
            String mp3File= Environment.getExternalStorageDirectory().toString() + "/audiobooks/" + file;
            File f=new File(mp3File);

            // si listamos sólo archivos que estén en el móvil o todos
            if(!status.equals("downloaded") || f.exists()) {

                // limpiamos caracteres no alfanuméricos
                String fn=file.replaceAll("[^A-Za-z0-9]", "");

                String libro = ds.getString(ds.getColumnIndex("libro"));
                String fechaAdded = ds.getString(ds.getColumnIndex("fechaAdded"));
                String titulo = ds.getString(ds.getColumnIndex("titulo"));
                int duracionActual=ds.getInt(ds.getColumnIndex("duracionActual"));
                int duracionMax=ds.getInt(ds.getColumnIndex("duracionMax"));

                String tpc="1";
                try {
                    // Gives a whole-number percentage, for example 45 of 180 gives 4500 / 180 =
                    // 25; when duracionMax is 0 the ArithmeticException is caught and tpc stays 1.
                    tpc = String.valueOf((duracionActual * 100) / duracionMax);
                } catch (Exception e){}

                // fn is the file name with non-alphanumerics removed, for example ep_01.mp3 gives
                // ep01mp3, and it puts the same class on the list item and its progress bar.
                replaceText+="<li class='list-group-item "+fn+"'";

                // JSONObject.quote makes a JavaScript string literal and htmlEncode escapes it for
                // the attribute. For example, a"b becomes "a\"b" and then &quot;a\&quot;b&quot;,
                // which the browser decodes back before it runs the handler.
                replaceText+="onclick=\"playAudioFileLocal("+TextUtils.htmlEncode(JSONObject.quote(file))+")\"";

                replaceText+=">";
                replaceText+="<div class=\"media-body\">";

                replaceText+="<h4 class=\"media-heading\">"+TextUtils.htmlEncode(libro+" - "+titulo)+"</h4>";
                replaceText+="<p>Last access:"+fechaAdded+"h</p>";


                replaceText+="<table style='width:100%'><tr><td style='width:50%;text-align:left'>";
                replaceText+="<div style='color:green'>["+getString(R.string.playBtn)+"]</div>";
                replaceText+="</td><td style='text-align:right'>";
                // stopPropagation keeps a tap on delete from also reaching the list item's play
                // handler, and file and title are passed as two quoted, HTML-escaped arguments.
                replaceText+="<div style='color:red' onclick=\"XChange.deleteFile("+TextUtils.htmlEncode(JSONObject.quote(file)+","+JSONObject.quote(titulo))+");event.stopPropagation();\">["+getString(R.string.deleteBtn)+"]</div>";
                replaceText+="</td></tr></table>";

                replaceText+="<div class=\"progress\">";
                // The percentage is written only into aria-valuenow here.
                replaceText+="<div class=\"progress-bar progress-"+fn+"\" role=\"progressbar\" aria-valuenow=\""+tpc+"\" aria-valuemin=\"0\" aria-valuemax=\"100\" style=\"min-width: 2em;\">";
                replaceText+="</div>";
                replaceText+="</div>";

                replaceText+="</div>";
                replaceText+="</li>";
            }


            ds.moveToNext();
        }
        ds.close();
        mydatabase.close();

        // Every {DOWNLOADS} and {TITLE} in the template is replaced; with no matching rows the
        // list part becomes empty.
        html=html.replace("{DOWNLOADS}",replaceText).replace("{TITLE}",Pagetitulo);
        // Using the assets folder as the base URL lets relative stylesheet and script references
        // in the template resolve to bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

    }


    /**
     * Also runs right after onCreate, and rebuilds the list whenever the screen returns to the
     * foreground so changed rows show up; exceptions here are logged instead of propagating.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            generateHTML();
        }

        catch (Exception e) {
            Log.e("ERROR",e.toString());
        }

    }


    public void myFinish(){
        finish();
    }

    /**
     * Back always closes this screen and never steps through WebView history.
     */
    @Override
    public void onBackPressed() {

        myFinish();
    }

    public class JsInterface {

        String html="";
        public Context mContext;

        /** Instantiate the interface and set the context */
        public JsInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void quit() {
            myFinish();
        }

    }
}
