// Replacement for the Simple RSS2 Android parser's callback, which no registry serves: written
// from RssService's calls.
package at.theengine.android.simple_rss2_android;

import java.util.List;

public interface SimpleRss2ParserCallback {

    void onFeedParsed(List<RSSItem> items);

    void onError(Exception e);
}
