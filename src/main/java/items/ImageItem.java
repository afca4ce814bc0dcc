package items;

import models.MediaItem;

/**
 * A media item of the image store.
 */
public class ImageItem extends MediaItem {
}
