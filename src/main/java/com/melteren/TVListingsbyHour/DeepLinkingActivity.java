/*
 * Shows site pages that arrive as view intents in a JavaScript-enabled WebView and decides where
 * each later link goes. onCreate configures the WebView and then passes its own launch intent to
 * onNewIntent, which repairs the URL, checks it with Tools.isSiteUrl and loads it. The
 * WebViewClient shares the estoyendeeplinking flag with the activity. The first navigation it
 * intercepts either opens a non-http scheme in another app or lets the WebView load it. Every
 * navigation after that goes to StartActivity and closes this screen, and Back steps through
 * WebView history before asking to quit.
 */
package com.melteren.TVListingsbyHour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melteren.TVListingsbyHour.Utils.Tools;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class DeepLinkingActivity extends Activity  {

    private static final String TAG = DeepLinkingActivity.class.getName();

    WebView webView;
    String TITLE ="";
    String url ="";
    Uri APP_URI, WEB_URL;
    private String articleId;
    private GoogleApiClient mClient;
    /**
     * True until the WebViewClient handles its first navigation; once set false it stays false for
     * the life of this activity instance.
     */
    boolean estoyendeeplinking=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplinking);

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.addJavascriptInterface(new WebAppInterface(this), "XChange");
        webView.getSettings().setJavaScriptEnabled(true);

        // The vendor marker, the package name and a fixed 4.0 are appended to the default user
        // agent, separated by pipes.
        String userAgent = webView.getSettings().getUserAgentString()+" examplevendor |"+getApplicationContext().getPackageName();
        userAgent+="|4.0";
        webView.getSettings().setUserAgentString(userAgent);
        // Held for the anonymous client below, where this would refer to the WebViewClient rather
        // than the activity.
        final Activity activity=this;

        // Abrimos los links propios en la misma web pero si es externo, en el navegador
        webView.setWebViewClient(new WebViewClient() {

            // Returning true here stops the WebView from loading the URL itself, and false lets it
            // load normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //necesario, para evitar que cada vez que cambias página deeplinking vuelva a activarse
                if (estoyendeeplinking) {

                    // A non-http scheme such as mailto: goes to whichever app handles it; if none
                    // does, the exception is swallowed and the page stays as it is because true is
                    // returned.
                    if (url != null && !url.startsWith("http")) {
                        estoyendeeplinking=false;

                        try {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // no app for this scheme: the link does nothing
                        }
                    } else {
                        // reset
                        estoyendeeplinking=false;
                        // On the first navigation, http and https URLs (both start with http) are
                        // left for the WebView to load.
                        return false;
                    }
                }
                else
                {
                    // After the first navigation, every link restarts the app flow through
                    // StartActivity with the URL as data, and this activity finishes.
                    Intent intent = new Intent(activity, StartActivity.class);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();

                }

                return true;
            }

        });

        // cliente de App Indexing
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // The launch intent goes through the same path as intents delivered later to a running
        // instance.
        onNewIntent(getIntent());

    }




    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {

            // With no history left, quitting needs confirmation, and No only dismisses the dialog.
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.quit)
                    .setMessage(R.string.really_quit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null).show();



        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        String action = intent.getAction();
        String data = intent.getDataString();
        // Only VIEW intents that carry data are handled; any other intent leaves the WebView
        // unchanged.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            url=data.replace("http/","http://");
            // URLs that Tools.isSiteUrl rejects are dropped without loading anything or showing
            // the toast.
            if (!Tools.isSiteUrl(this, url)) return;
            webView.loadUrl(url);
            Toast.makeText(getBaseContext(), getString(R.string.loading), Toast.LENGTH_LONG).show();
        }

    }
}
