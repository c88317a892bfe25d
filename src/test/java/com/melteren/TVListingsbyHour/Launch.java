/*
 * Starts the app under Robolectric the way the launcher would, with an optional URL as the intent
 * data. It prints which activity started, what its WebView loaded and which service it started.
 * StartActivityTest reuses start() to reach StartActivity in the same way.
 */
package com.melteren.TVListingsbyHour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric: mvn -q test -Dtest=Launch [-Durl=http://...] */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts the activity that the launcher intent resolves to, with url (if any) as its data. */
    static Activity start(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows the
        // manifest rather than naming an activity; the call gives null when there is none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (url != null) intent.setData(Uri.parse(url));
        // The activity class is taken from the resolved component name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launch() throws Exception {
        Activity activity = start(System.getProperty("url"));
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        // getNextStartedService gives null if the activity started no service, and the chained
        // calls then fail with a NullPointerException.
        System.out.println("service: " + shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
