package items;

import models.MediaItem;

/**
 * A media item of the audio store.
 */
public class AudioItem extends MediaItem {
}
