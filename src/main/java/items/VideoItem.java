package items;

import models.MediaItem;

/**
 * A media item of the video store.
 */
public class VideoItem extends MediaItem {
}
