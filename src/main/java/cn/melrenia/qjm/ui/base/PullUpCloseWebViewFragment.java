/*
 * Web view page whose pull-up (load more) gesture on the SmartRefreshLayout in its own layout is
 * forwarded to a listener set through setPullUpListener.
 */
package cn.melrenia.qjm.ui.base;

import androidx.annotation.NonNull;

import cn.melrenia.qjm.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 上拉关闭操作的界面
 */
public class PullUpCloseWebViewFragment extends WebViewFragment {
    public interface PullUpListener {
        void onPullUp();
    }

    private SmartRefreshLayout refreshLayout;
    private PullUpListener pullUpListener;

    @Override
    protected void initView() {
        super.initView();

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.lvRefLayer);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // There is no null check, so setPullUpListener must be called before the user can
                // pull up.
                pullUpListener.onPullUp();
            }
        });
    }

    public void setPullUpListener(PullUpListener listener) {
        pullUpListener = listener;
    }

    @Override
    public int getLayoutID() {
        return R.layout.webview_pullup_close_fragment;
    }
}
