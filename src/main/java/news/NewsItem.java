package news;

import java.io.Serializable;

/**
 * The item a web page shows, as its menu shares it.
 */
public class NewsItem implements Serializable {
    private final String id;
    private final String title;
    private final String url;

    /**
     * All three fields are final and set only here. The id is kept as text.
     */
    public NewsItem(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
