/*
 * Hosts the TV index pager. It shows an optional title from the "windowtitle" extra and adds
 * TvIndexViewPagerFragment, built with the intent's extras, into the fragmentContent container.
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
import cn.melrenia.qjm.ui.fragment.media.TvIndexViewPagerFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 点播列表主界面，滑动列表
 */
public class MediaTvPlayIndexActivity extends BaseActivity {
    @ViewInject(R.id.wiindow_title)
    private TextView windowTitleView;

    private TvIndexViewPagerFragment tvIndexFragment;

    @Event(R.id.backbutton)
    private void backClick(View v){
        finish();
    }


    private void initView() {
        String title = getIntent().getStringExtra("windowtitle");
        if(!StringUtil.isEmpty(title)){
            windowTitleView.setText(title);
        }

        // The fragment receives the same extras as the activity, so any category or id it needs
        // must be set by the caller.
        tvIndexFragment = BaseFragment.newInstance(this,TvIndexViewPagerFragment.class,getIntent().getExtras());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContent,tvIndexFragment);
        // Unlike the live screen, pending transactions are not executed here, so the fragment
        // attaches after onCreate returns.
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.frame_mediaplay_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        initView();
    }
}
