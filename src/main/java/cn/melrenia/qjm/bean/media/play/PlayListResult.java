package cn.melrenia.qjm.bean.media.play;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * A channel's play list and the programme it plays now.
 */
public class PlayListResult<T extends PlayItem> extends DataResult<T> {

    /** Which programme of the list is selected. */
    public static class OnPlayItemSelectedListener {
        private final int selectedIndex;

        public OnPlayItemSelectedListener(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    /**
     * Starts with the first programme selected.
     */
    private OnPlayItemSelectedListener selectedListener = new OnPlayItemSelectedListener(0);

    public OnPlayItemSelectedListener getSelectedListener() {
        return selectedListener;
    }

    /**
     * A new holder each time, so a holder taken earlier keeps its old index. The index is not
     * checked against the list.
     */
    public void setSelectedIndex(int index) {
        selectedListener = new OnPlayItemSelectedListener(index);
    }
}
