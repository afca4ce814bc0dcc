package models;

/**
 * A picture, sound or video of the device's media store.
 */
public class MediaItem {
    /**
     * There is no equals, so two items with the same id are still different objects in
     * collections.
     */
    private int id;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
