/*
 * Hosts the live channel pager. It shows an optional title from the "windowtitle" extra and adds
 * ChannelListViewPagerFragment, built with all of the intent's extras, into the fragmentContent
 * container.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.fragment.media.ChannelListViewPagerFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 直播列表主界面，滑动
 */
public class MediaLivePlayActivity extends BaseActivity {
    @ViewInject(R.id.wiindow_title)
    private TextView windowTitleView;

    private ChannelListViewPagerFragment channelFragment;

    @Event(R.id.backbutton)
    private void backClick(View v){
        finish();
    }

    private void initView() {
        String title = getIntent().getStringExtra("windowtitle");
        if(!StringUtil.isEmpty(title)){
            windowTitleView.setText(title);
        }

        // All of the intent's extras go on to the fragment, so whatever it needs must already be
        // in the launching intent.
        channelFragment = BaseFragment.newInstance(this,ChannelListViewPagerFragment.class,getIntent().getExtras());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContent,channelFragment);
        ft.commit();
        // This runs the add at once instead of on a later main-thread pass, so the fragment is
        // attached before onCreate returns.
        fm.executePendingTransactions();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.frame_mediaplay_main);
        x.view().inject(this);


        super.onCreate(savedInstanceState);
        initView();
    }
}
