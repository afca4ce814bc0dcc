package models;

/**
 * An album as read from one media store row, identified by its bucket or album id.
 */
public class AlbumInfo extends Album {

    /**
     * Sets groupId, which equality and the hash use. Change it only before the album goes into a
     * set or map.
     */
    public void setId(int id) {
        groupId = id;
    }
}
