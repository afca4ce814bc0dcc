package cn.melrenia.qjm.ui.fragment.media;

import android.os.Bundle;

import cn.melrenia.qjm.ui.base.BasePlayListTabViewPagerFragment;
import cn.melrenia.qjm.ui.fragment.media.vod.TvIndexVodListFragment;

/**
 * The TV index: its news and its on-demand programmes, each under its tab.
 */
public class TvIndexViewPagerFragment extends BasePlayListTabViewPagerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Neither tab adds arguments of its own, so their pages get only the fragment's.
        tabs.add(new Tab("新闻", TvIndexNewsListFragment.class, new Bundle()));
        tabs.add(new Tab("点播", TvIndexVodListFragment.class, new Bundle()));
        super.onCreate(savedInstanceState);
    }
}
