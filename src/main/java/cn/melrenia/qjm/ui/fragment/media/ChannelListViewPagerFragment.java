/*
 * Fills the tab list with two ChannelListFragment tabs that differ only in their "logicID"
 * argument.
 */
package cn.melrenia.qjm.ui.fragment.media;

import android.os.Bundle;

import cn.melrenia.qjm.ui.base.BasePlayListTabViewPagerFragment;

/**
 * The live channels, TV and radio, each under its tab.
 */
public class ChannelListViewPagerFragment extends BasePlayListTabViewPagerFragment {

    /**
     * Builds one tab's own arguments, which hold just the channel category as "logicID".
     */
    private static Bundle channels(int category) {
        Bundle args = new Bundle();
        args.putInt("logicID", category);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tabs.add(new Tab("电视", ChannelListFragment.class, channels(1)));
        tabs.add(new Tab("广播", ChannelListFragment.class, channels(2)));
        // The tabs are added before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
