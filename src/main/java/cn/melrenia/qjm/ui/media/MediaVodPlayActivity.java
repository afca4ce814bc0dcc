/*
 * Hosts the vod list for one category. It shows an optional title from the "windowtitle" extra,
 * adds VodlListFragment with the intent's extras, and then, on a later main-thread pass, either
 * loads the list for the first time or refreshes it.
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
import cn.melrenia.qjm.ui.fragment.media.vod.VodlListFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 点播列表主界面，滑动列表
 */
public class MediaVodPlayActivity extends BaseActivity {
    @ViewInject(R.id.wiindow_title)
    private TextView windowTitleView;

    private VodlListFragment listFragment;

    @Event(R.id.backbutton)
    private void backClick(View v){
        finish();
    }


    private void initView() {
        String title = getIntent().getStringExtra("windowtitle");
        if(!StringUtil.isEmpty(title)){
            windowTitleView.setText(title);
        }
        listFragment = BaseFragment.newInstance(this, VodlListFragment.class,getIntent().getExtras());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContent, listFragment);
        ft.commit();

        // The refresh is posted to the decor view so that it runs on a later main-thread pass, not
        // inside onCreate, after the fragment transaction has been queued.
        getWindow().getDecorView().post(new Runnable(){
            @Override
            public void run() {
                refreshListFragment();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.frame_media_vod_main);
        x.view().inject(this);

        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 刷新 列表tab，根据是否有数据加载
     */
    private void refreshListFragment() {
        if(listFragment != null) {
            // An empty list is loaded from scratch only while the fragment is visible. A list that
            // already has data is refreshed instead. An empty, hidden fragment is left as it is.
            if (listFragment.dataEmpty()) {
                if(listFragment.isVisible()) {
                    listFragment.initData();
                }
            } else {
                listFragment.refreshUIOrData();
            }
        }
    }

}
