/*
 * Shows the vod item list for one category, taken from the "workmarkid" fragment argument. The
 * list itself and its loading come from BaseViewModelListFragment, driven by VodListViewModel and
 * VodListAdapter. The fragment adds a 5-column category grid and fills it from each bound VodItem.
 * Tapping a list item opens that item's URL. Calls must come in order: onCreate sets catId,
 * initAdapter then builds the cache key from it, and initView needs the rootView that onCreateView
 * inflated.
 */
package cn.melrenia.qjm.ui.fragment.media.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.CategoryAdapter;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.adapter.vod.VodListAdapter;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.model.list.vod.VodListViewModel;
import cn.melrenia.qjm.bean.item.MatchItem;
import cn.melrenia.qjm.bean.media.vod.VodCategory;
import cn.melrenia.qjm.bean.media.vod.VodItem;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.view.list.ListItemDecoration;
import cn.melrenia.qjm.ui.fragment.base.BaseViewModelListFragment;

import org.xutils.common.util.LogUtil;

/**
 * 点播节目列表
 */
public class VodlListFragment extends BaseViewModelListFragment<VodCategory,VodItem, VodListViewModel, VodListAdapter> {


    @Override
    protected Class<? extends BaseListViewModel> getViewModelClass() {
        return VodListViewModel.class;
    }

    @Override
    protected void initAdapter() {
        // The key depends on catId, which onCreate sets from the arguments (-1 when the
        // argument is absent), so this must run after onCreate.
        cacheKey = "vod_list_"+ catId+"_index_"+0;
        LogUtil.e("cacheKey--------------------->"+ cacheKey);
    }

    @Override
    protected void setupItemClick() {
        // The click listener goes on the list adapter, which is held in dataSource. Each item view
        // carries its position as an Integer tag.
        dataSource.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(tag == null){
                    return;
                }
                // A view without a tag, or a position the adapter has no item for, is ignored.
                // Nothing is opened in either case.
                MatchItem categoryItem = dataSource.getItem((Integer) tag);
                if(categoryItem == null){
                    return ;
                }
                ToastUtil.open(getActivity(),categoryItem.getUrl());
            }
        });
    }

    @Override
    protected VodListAdapter createAdapter() {
        return new VodListAdapter();
    }

    @Override
    protected ListItemDecoration createModel() {
        return new ListItemDecoration();
    }

    protected CategoryAdapter categoryAdapter;

    @Override
    protected void initView() {
        super.initView();

        // super.initView must run first so that rootView and the main list are already set up
        // before the category grid is looked up inside it.
        RecyclerView categoryList = rootView.findViewById(R.id.categoryList);
        categoryAdapter = new CategoryAdapter();
        // The categories are laid out as 5 per row. For example, 12 categories fill three rows: 5,
        // 5 and 2.
        categoryList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        categoryList.setAdapter(categoryAdapter);

    }

    @Override
    protected void onBindItem(int position, VodItem m) {
        // The category grid is refilled from each VodItem as it binds, so the grid shows the
        // categories of the last item bound. This happens before the base binding runs.
        categoryAdapter.setData(m.getCategories().getList());
        super.onBindItem(position,m);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if(b != null){
            // When "workmarkid" is missing, catId becomes -1, and that value ends up in the
            // cache key.
            catId = b.getInt("workmarkid", -1);
        }else{
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // inflateView stores the inflated layout in rootView. The method returns that field rather
        // than a local view.
        inflateView(inflater, R.layout.frame_media_vod_list, parent);
        return rootView;
    }
}
