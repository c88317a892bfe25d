// Replacement for the Simple RSS2 Android parser's item, which no registry serves: one <item>
// of an RSS 2.0 feed, written from RssService's calls.
package at.theengine.android.simple_rss2_android;

public class RSSItem {

    String title = "";
    String link = "";
    String description = "";

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
