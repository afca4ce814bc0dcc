/*
 * Shows a media play list inside MediaActivity and exchanges messages with that activity's
 * handler. A fresh page is stored in currentPlayData before the base setPageData runs. On a first
 * (non-load-more) update, the page is posted to the activity as message what 1. About 500 ms later
 * the refresh ends and the list scrolls to the selected index. A tap posts message what 2 with the
 * row position. The "isvideo" argument sets the view model's video flag, and each resume starts a
 * pull refresh if the layout is idle.
 */
package cn.melrenia.qjm.ui.fragment.media;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.GenericPlayListAdapter;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.mvvm.viewmodel.PlayListViewModel;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.ui.view.list.ListItemDecoration;
import cn.melrenia.qjm.ui.fragment.base.BaseViewModelListFragment;
import cn.melrenia.qjm.ui.media.base.MediaActivity;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.xutils.common.util.LogUtil;

/**
 * 频道播放列表Fragment
 */
public class ChannelPlayListFragment extends BaseViewModelListFragment<PlayItem, PlayListResult<PlayItem>, PlayListViewModel, GenericPlayListAdapter<PlayItem>>{

    /**
     * Holds the last page given to setPageData, even one that the base id check then ignores, and
     * is read by updateAdapter.
     */
    protected PlayListResult currentPlayData;//当前的播放列表数据

    protected boolean isVideo=false;//是否为视频

    @Override
    protected Class<? extends BaseListViewModel> getViewModelClass() {
        return PlayListViewModel.class;
    }

    @Override
    protected void initAdapter() {
        cacheKey="mediachannel_playlist_"+catId+"_index_0";
        LogUtil.e("cachekey---------->" + cacheKey);
    }

    @Override
    protected GenericPlayListAdapter createAdapter() {
        return new GenericPlayListAdapter<>();
    }

    @Override
    protected ListItemDecoration createModel() {
        return new ListItemDecoration();
    }

    @Override
    protected void setupItemClick(){
        dataSource.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null) return;
                // Positions at or beyond items.size() are ignored. For example, with 3 loaded
                // items a tag of 3 sends nothing.
                if ((int)tag>=items.size()) return;
                ((MediaActivity) getActivity()).getHandler().obtainMessage(2, tag).sendToTarget();
            }
        });
    }

    /**
     * 获取Fragment参数
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null) {
            // A missing "isvideo" defaults to 1, which means video; any other int, such as 0,
            // gives false.
            isVideo = bundle.getInt("isvideo",1)== 1 ? true : false;
            LogUtil.e("cid---------------------->"+catId);
        }else{
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
        }
        // Runs whether or not arguments exist; without them the view model receives the field
        // default, false.
        viewModel.setVideo(isVideo);//设置视频与直播的标志
    }

    /**
     * 设置fragment关联的布局文件
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Fragment所在View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater,R.layout.video_play_list_fragment,container);
        return rootView;
    }

    /**
     * Fragment 加入、展现以后
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts a pull refresh on each resume while the layout is idle, on top of the timer the
        // base onResume schedules.
        if (refreshLayout.getState()== RefreshState.None) refreshLayout.autoRefresh();
    }

    @Override
    protected void  setPageData(int id,PlayListResult<PlayItem> data){
        currentPlayData=data;
        super.setPageData(id,data);
    }

    /**
     * 数据加载到后更新UI方式
     * @param isRefresh
     */
    @Override
    protected void updateAdapter(boolean isRefresh) {
        super.updateAdapter(isRefresh);
        // Only a first load, not a load-more, hands currentPlayData to MediaActivity as message
        // what 1. It is skipped when the fragment has no activity.
        if (!isRefresh) {
            if(getActivity()!=null){
                MediaActivity mediaActivity=(MediaActivity)getActivity();
                LogUtil.e("执行了");
                Message msg=mediaActivity.getHandler().obtainMessage();
                msg.what=1;
                msg.obj=currentPlayData;
                msg.sendToTarget();
            }
        }
        // The delayed task runs 500 ms later on the refresh layout's view. It finishes the refresh
        // as successful, then scrolls to the selected item.
        if (currentPlayData!=null){
            LogUtil.e("自动滚动到正在播放的item postion："+currentPlayData.getSelectedListener().getSelectedIndex());
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh(true) ;
                    scrollToPosition(currentPlayData.getSelectedListener());
                }
            },500);
        }
    }

    public void scrollToPosition(PlayListResult.OnPlayItemSelectedListener onPlayItemSelectedListener){
        if (onPlayItemSelectedListener==null) return;
        // The offset is 0 for the first row and 30 pixels otherwise. For example, index 4 puts row
        // 4 30 px below the list's top edge. This needs a LinearLayoutManager on recyclerView.
        int currentPlayPosition=onPlayItemSelectedListener.getSelectedIndex();
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentPlayPosition,currentPlayPosition==0 ? 0:30);
    }
}
