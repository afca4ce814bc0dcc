package events;

import android.view.View;

/**
 * Listeners of list items. The clicked view's tag holds the item's position.
 */
public class ItemEvents {

    public interface ItemClickListener {
        /**
         * Only the view arrives here. The item's position must be read from its tag.
         */
        void onClick(View v);
    }
}
