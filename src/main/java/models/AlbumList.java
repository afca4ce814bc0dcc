package models;

import results.LoadResult;

/**
 * A page of albums, or of one album's media items.
 */
public class AlbumList extends LoadResult {
}
