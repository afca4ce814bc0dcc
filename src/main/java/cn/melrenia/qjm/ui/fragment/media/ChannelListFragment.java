/*
 * Shows a list of channels. It loads through ChannelListViewModel, caches under its own key, and
 * fills a generic adapter of ChannelItem rows in its own layout. The base initView creates the
 * adapter through createAdapter and then calls setupItemClick, so the click override below
 * attaches to this adapter. A tapped row's tag is its adapter position. Its title, program name,
 * video flag, id and detail play URL are passed to ToastUtil.openChannel.
 */
package cn.melrenia.qjm.ui.fragment.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.GenericListAdapter;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.mvvm.viewmodel.ChannelListViewModel;
import cn.melrenia.qjm.bean.media.ChannelDetail;
import cn.melrenia.qjm.bean.media.ChannelItem;
import cn.melrenia.qjm.bean.media.ChannelListResult;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.view.list.ListItemDecoration;
import cn.melrenia.qjm.ui.fragment.base.BaseViewModelListFragment;

import org.xutils.common.util.LogUtil;

public class ChannelListFragment extends BaseViewModelListFragment<ChannelItem,ChannelListResult,ChannelListViewModel, GenericListAdapter<ChannelItem>>  {


    @Override
    protected  Class<? extends BaseListViewModel> getViewModelClass(){
        return  ChannelListViewModel.class;
    }

    @Override
    protected void initAdapter() {
        // Separate prefix so channel lists never read cache entries written by other list types
        // with the same catId.
        cacheKey="living_channel_list_"+catId+"_index_0";
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected ListItemDecoration createModel() {
        return new ListItemDecoration();
    }


    @Override
    protected  void  setupItemClick(){
        dataSource.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null) return;
                // The tag is cast to int and used as the adapter position of the row.
                ChannelItem item = dataSource.getItem((int)tag);
                if (item==null) return;
                // Stays empty when the item has no detail.
                String extPlayUrl="";
                ChannelDetail detail=item.getDetail();
                if (detail!=null) extPlayUrl=detail.getPlayUrl();
                ToastUtil.openChannel(getActivity(), item.getTitle(), item.getProgramName(), item.isVideo(), extPlayUrl, item.getId(), 0);
            }
        });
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
        // Uses the channel list layout instead of the base frame_main_news layout, and returns the
        // rootView that inflateView fills.
        inflateView(inflater,R.layout.frame_main_channel_list,container);
        return rootView;
    }

    @Override
    protected GenericListAdapter createAdapter() {
        return new GenericListAdapter<ChannelItem>();
    }
}
