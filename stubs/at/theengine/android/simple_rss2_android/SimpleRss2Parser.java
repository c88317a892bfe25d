// Replacement for the Simple RSS2 Android parser, which no registry serves: written from
// RssService's calls. It fetches the feed and reads its RSS 2.0 items in feed order.
package at.theengine.android.simple_rss2_android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SimpleRss2Parser {

    private final String url;
    private final SimpleRss2ParserCallback callback;

    public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    // Works on the calling thread and calls back before it returns: RssService calls it from its
    // own AsyncTask and reads the result in onPostExecute.
    public void parseAsync() {
        List<RSSItem> items = new ArrayList<RSSItem>();
        try {
            InputStream in = new URL(url).openStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                RSSItem item = null;
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    String name = parser.getName();
                    if (event == XmlPullParser.START_TAG && name.equals("item")) {
                        item = new RSSItem();
                    } else if (event == XmlPullParser.START_TAG && item != null) {
                        if (name.equals("title")) item.title = parser.nextText();
                        else if (name.equals("link")) item.link = parser.nextText();
                        else if (name.equals("description")) item.description = parser.nextText();
                    } else if (event == XmlPullParser.END_TAG && name.equals("item")) {
                        items.add(item);
                        item = null;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onFeedParsed(items);
    }
}
