package com.melteren.TVListingsbyHour.Utils;

import android.content.Context;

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
        return context.getSharedPreferences(name, 0).getString(name, "");
    }

    public static void write(Context context, String name, String value){
        context.getSharedPreferences(name, 0).edit().putString(name, value).commit();
    }

    public static String slug(String text){
        return text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
    }

    public static String stripHtml(String html){
        return html.replaceAll("<[^>]*>", "");
    }
}
