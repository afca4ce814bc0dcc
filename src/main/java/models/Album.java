package models;

/**
 * An album of the device's media: a bucket, its name, a cover path and how many items it holds.
 * Two albums are the same when their group ids are.
 */
public class Album {
    protected int groupId;
    protected String name;
    protected String path;
    protected int count;

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        // Only groupId counts. Name, path and count are ignored, so a set keeps one album per
        // bucket.
        return o instanceof Album && ((Album) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        // Matches equals by using groupId alone.
        return groupId;
    }
}
