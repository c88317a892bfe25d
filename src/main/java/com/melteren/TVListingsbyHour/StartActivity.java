/*
 * Shows the app's web site in a WebView and gives its pages a Java bridge named "XChange". Before
 * loading anything it tags the user agent with the package name and a version, records each
 * finished page's URL and title in Tools' static fields for sharing, makes sure the "downloads"
 * table exists, and starts RssService. It then loads the URL the intent carries if Tools.isSiteUrl
 * accepts it, or else the home page from R.string.url.
 */
package com.melteren.TVListingsbyHour;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melteren.TVListingsbyHour.Notifications.RssService;
import com.melteren.TVListingsbyHour.Utils.Tools;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;

/**
 * Entry activity; the launcher, and notifications through their content intent, start it with an
 * optional data URL.
 */
public class StartActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplinking);

        webView = (WebView) findViewById(R.id.webView);
        // The bridge is added before the first loadUrl, so the very first page can already call
        // it.
        webView.addJavascriptInterface(new WebAppInterface(this), "XChange");
        webView.getSettings().setJavaScriptEnabled(true);

        // The result is the default agent, then the fixed tag, then "|<package name>|4.0", so the
        // server can tell the app from a plain browser.
        String userAgent = webView.getSettings().getUserAgentString()+" examplevendor |"+getApplicationContext().getPackageName();
        userAgent+="|4.0";
        webView.getSettings().setUserAgentString(userAgent);

        // guardamos la página actual para compartirla
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page overwrites these shared statics, so share() always sends the
                // last page that finished loading here.
                Tools.currentURL=url;
                Tools.currentTitle=view.getTitle();
            }
        });

        // IF NOT EXISTS keeps the rows from earlier launches. The bridge and the player open this
        // same database by name, so the table must exist before either runs. The handle is closed
        // at once because only the schema is needed here.
        SQLiteDatabase mydatabase = openOrCreateDatabase("downloads",MODE_PRIVATE,null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS downloads(file VARCHAR,libro VARCHAR,titulo VARCHAR,orden INT,fechaReleased VARCHAR,fechaAdded VARCHAR,idioma VARCHAR,autor VARCHAR,descrip VARCHAR,duracionActual INT,duracionMax INT,estado VARCHAR,aux VARCHAR);");
        mydatabase.close();

        startService(new Intent(this, RssService.class));

        // la notificación y el deep linking nos pasan la URL a abrir; fuera del sitio, la portada
        String data = getIntent().getDataString();
        // Data is null on a plain launcher start. isSiteUrl compares only the scheme (http or
        // https) and the host, ignoring case, and never the port, so a site page on any port is
        // loaded as given, while another host or a non-web scheme falls back to the home page.
        webView.loadUrl(data != null && Tools.isSiteUrl(this, data) ? data : getString(R.string.url));
    }
}
