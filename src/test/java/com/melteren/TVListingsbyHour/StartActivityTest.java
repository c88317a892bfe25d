package com.melteren.TVListingsbyHour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.melteren.TVListingsbyHour.Notifications.RssService;
import com.melteren.TVListingsbyHour.Utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherStartsTheAppOnTheGivenUrl() throws Exception {
        Activity activity = Launch.start("http://localhost:18080/programme/7");
        WebView webView = activity.findViewById(R.id.webView);

        assertTrue(activity instanceof StartActivity);
        assertEquals("http://localhost:18080/programme/7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("XChange") instanceof WebAppInterface);
        assertEquals(RssService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
