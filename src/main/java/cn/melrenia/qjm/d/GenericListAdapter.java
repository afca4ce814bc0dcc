package cn.melrenia.qjm.d;

import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.net.entity.base.ApiResult;

/**
 * A list of items, each its title.
 */
public class GenericListAdapter<T extends ApiResult> extends BaseItemAdapter<T> {

    @Override
    protected void bindItem(View view, T item) {
        ((TextView) view).setText(item.getTitle());
    }
}
