/*
 * Fetches an RSS feed in the background and posts a notification when its newest item carries a
 * link not seen before. Each start command launches an Operation task. Unless the notifsoff
 * preference holds a value, the task builds the feed URL from values stored through Tools and
 * hands it to SimpleRss2Parser, whose callback packs the first item into lastRssItem as title,
 * link and plain-text description joined by " xxxxyyyy ". onPostExecute compares that string with
 * the last one saved in default preferences and saves and notifies when it is new; the service is
 * sticky and not bindable.
 */
package com.melteren.TVListingsbyHour.Notifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.Time;
import android.util.Log;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import com.melteren.TVListingsbyHour.R;
import com.melteren.TVListingsbyHour.StartActivity;
import com.melteren.TVListingsbyHour.Utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Servicio que consulta el RSS y notifica las novedades
 */
public class RssService extends Service {
    /**
     * Packed newest item shared between the parser callback and onPostExecute. It stays empty
     * until a feed with at least one item has been parsed and is kept across start commands in one
     * service instance.
     */
    private String lastRssItem = "";



    /**
     * Used only by sendNotification(String); the feed notification uses 4414, so the two never
     * replace each other.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command launches a fresh Operation, so repeated starts each fetch the feed,
        // and START_STICKY below asks the system to restart the service if it is killed.
        Log.i("LocalService", "Received start id " + startId + ": " + intent);


        Log.v("RSS Service", "started");

        // consultamos el RSS en segundo plano
        new Operation().execute();





        // mantenemos vivo el servicio
        return START_STICKY;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("RSS Service", "stopped");
    }

    private void sendNotification() {


        // The split uses limit -1 so empty parts are kept, for example "T xxxxyyyy L xxxxyyyy D"
        // gives [T, L, D]. Reading aux[2] needs both separators, so lastRssItem must be in packed
        // form before this is called.
        String[] aux=lastRssItem.split(" xxxxyyyy ", -1);

        // A fixed id means each new item replaces the previous feed notification rather than
        // stacking.
        int notificationId = 4414;
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();


        bigStyle.bigText(aux[2]);


        // background
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);


        Intent viewIntent = new Intent(this, StartActivity.class);


        // The item link becomes the intent data, so a tap opens StartActivity as a VIEW of that
        // link; NEW_TASK is needed to start an activity from a service context.
        viewIntent.setData(Uri.parse(aux[1]));
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender().setHintHideIcon(true).setBackground(mBitmap);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(aux[0])
                .setContentText(aux[2])

                .setStyle(bigStyle)
                .setContentIntent(viewPendingIntent).setAutoCancel(true).extend(wearableExtender);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(notificationId, notificationBuilder.setAutoCancel(true).build());
        Log.d("0AVISO", "notificacion enviada: "+lastRssItem);

    }

    /**
     * Posts txt with the current time appended as both title and text, and a tap gives
     * StartActivity txt itself as the data.
     */
    private void sendNotification(String txt) {

        Time now = new Time();
        now.setToNow();
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();


        bigStyle.bigText(txt);


        // background
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);


        Intent viewIntent = new Intent(this, StartActivity.class);


        viewIntent.setData(Uri.parse(txt));
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);


        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender().setHintHideIcon(true).setBackground(mBitmap);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(txt + now)
                .setContentText(txt+now)

                .setStyle(bigStyle)
                .setContentIntent(viewPendingIntent).setAutoCancel(true).extend(wearableExtender);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

    public InputStream getInputStream(URL url) {
        try {
            // Returns null on an IOException, so callers must check the result before reading.
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }


    // usamos un AsyncTask para no bloquear el thread principal
    private class Operation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... params) {



            // Any non-empty value under the notifsoff key in the private notifsoff file skips the
            // fetch and yields no notif.
            String notifs=getSharedPreferences("notifsoff", MODE_PRIVATE).getString("notifsoff", "");
            String result="";

            if(notifs.isEmpty()) {


                String urlstring = getString(R.string.rss);
                // Query values come from Tools.read and are appended as they are, without
                // encoding, except the hash.
                urlstring+="?isAlt="+Tools.read(getApplicationContext(), "isAltUrl");
                urlstring+="&id="+Tools.read(getApplicationContext(), "packageName");
                urlstring+="&v="+Tools.read(getApplicationContext(), "packageVersion");
                urlstring+="&lang="+Tools.read(getApplicationContext(), "language");
                urlstring+="&country="+Tools.read(getApplicationContext(), "country");
                try {
                    // Only the hash is URL-encoded, and if encoding throws, the literal hash=error
                    // is sent instead.
                    urlstring+="&hash="+URLEncoder.encode(Tools.read(getApplicationContext(), "cryptEmail"),"utf-8");
                }
                catch (Exception e){
                    urlstring+="&hash=error";
                }

                if (urlstring.equals("")) return "no feed";



                SimpleRss2Parser parser = new SimpleRss2Parser(urlstring,
                        new SimpleRss2ParserCallback() {
                            @Override
                            public void onFeedParsed(List<RSSItem> articles) {



                                // Only the first item counts and its description has HTML stripped
                                // before packing; an empty list leaves lastRssItem unchanged.
                                if(articles.size()>0) lastRssItem=articles.get(0).getTitle()+" xxxxyyyy "+articles.get(0).getLink().toString()+" xxxxyyyy "+Tools.stripHtml(articles.get(0).getDescription());

                            }

                            @Override
                            public void onError(Exception e) {
                                Log.d("0ERROR", e.toString());
                                // here you get informed about problems while parsing
                            }
                        }
                );

                parser.parseAsync();

                result = "Executed";

            }

            else {
                result="no notif";
            }



            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        @Override
        protected void onPostExecute(String result) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RssService.this);
            // When nothing has been saved yet, the empty string splits into a single element, so
            // the first parsed item always notifies.
            String[] aux=settings.getString("last_rss_title","").split(" xxxxyyyy ");


                // With no parsed item, nothing is saved or sent.
                if (!lastRssItem.equals("")) {
                    // Otherwise the saved link aux[1] is searched for in the new packed string.
                    // Not found (-1) counts as new, and so would a match at index 0, while any
                    // later match means the item was already announced.
                    if(aux.length<2) {


                        Log.d("0AVISO", "nuevas news en rss");
                        // guardamos
                        settings.edit().putString("last_rss_title", lastRssItem).commit();

                        // enviamos
                        sendNotification();
                    }
                    else {

                        // comprobamos que en estos nuevos titulares no se haya hablado ya de esto
                        if (lastRssItem.indexOf(aux[1])<1) {


                            Log.d("0AVISO", "nuevas news en rss");
                            // guardamos
                            settings.edit().putString("last_rss_title", lastRssItem).commit();

                            // enviamos
                            sendNotification();
                        }
                    }
                }
                else {

                    Log.d("0AVISO", "sin nuevas news en rss");
                }


        }
    }






}
