package com.melteren.TVListingsbyHour.Utils;

import android.content.Context;
import android.net.Uri;

import com.melteren.TVListingsbyHour.R;

public class Tools {

    // page of downloads that NoConnectionActivity shows
    public static String DownloadPageTitle="";
    public static String DownloadPageStatus="downloaded";

    // page loaded last in StartActivity, for share()
    public static String currentTitle="";
    public static String currentURL="";

    public static boolean forceWebViewAppear=false;

    // each value is kept in the preferences file named after its key
    public static String read(Context context, String name){
        // A key that was never written reads as "".
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    public static void write(Context context, String name, String value){
        // commit() writes before it returns, so a read straight after sees the value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    // an http or https address on the site that R.string.url names: the only pages given XChange
    public static boolean isSiteUrl(Context context, String url){
        Uri uri = Uri.parse(url);
        // Only the scheme and the host are compared, the host ignoring case. A different port
        // still passes, and a URL with no host never passes.
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && Uri.parse(context.getString(R.string.url)).getHost().equalsIgnoreCase(uri.getHost());
    }

    public static String slug(String text){
        // "One's <Live>" becomes "one-s-live": each run of non-letters and non-digits turns into
        // one dash, and dashes at either end are dropped.
        return text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
    }

    public static String stripHtml(String html){
        // "<p>Tonight <b>at 9</b></p>" becomes "Tonight at 9".
        return html.replaceAll("<[^>]*>", "");
    }
}
