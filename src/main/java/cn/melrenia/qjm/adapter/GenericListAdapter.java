package cn.melrenia.qjm.adapter;

import android.view.View;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.net.entity.base.ApiResult;

/**
 * A list of items, each its picture and title.
 */
public class GenericListAdapter<T extends ApiResult> extends BaseItemAdapter<T> {

    @Override
    protected void bindItem(View view, T item) {
        // An empty picture address hides the picture.
        bindRow(view, item.getPictureUrl(), item.getTitle());
    }
}
