package cn.melrenia.qjm.net.entity.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * An item of a list the service answers: its id, title and the page it links to.
 */
public class ApiResult {

    /** Makes an item of an answer's JSON. */
    public interface Factory<T> {
        T create(JSONObject json);
    }

    /** Adds an item of each object of the array, if there is one, to the list. */
    public static <T> void read(JSONArray array, Factory<T> factory, List<T> into) {
        // A null array adds nothing. The null test sits in the loop condition, so it is checked
        // before length() is called.
        for (int i = 0; array != null && i < array.length(); i++) {
            // For an element that is not an object, optJSONObject gives null, and that null is
            // handed to the factory as it is.
            into.add(factory.create(array.optJSONObject(i)));
        }
    }

    protected int id;
    protected String title;
    protected String url;

    public ApiResult() {
    }

    public ApiResult(JSONObject json) {
        // Missing fields do not throw: the id becomes 0 and the title and url become "".
        id = json.optInt("id");
        title = json.optString("title");
        url = json.optString("url");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The address of the item's picture; none by default. */
    public String getPictureUrl() {
        // Subclasses that carry a picture override this. Callers get "" rather than null when
        // there is none.
        return "";
    }
}
