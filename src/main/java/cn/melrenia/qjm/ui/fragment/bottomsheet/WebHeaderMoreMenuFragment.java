/*
 * Bottom-sheet menu for a web page with share and reload actions. onCreate reads the news item
 * from the "news" argument. Share passes that item on. Refresh asks the host web activity for the
 * page matching the item's id, reloads its WebView and hides the sheet.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.WebActions;
import cn.melrenia.qjm.ui.base.BaseWebViewActivity;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import news.NewsItem;

/**
 * 显示分享选项，刷新选项
 */
public class WebHeaderMoreMenuFragment extends BaseBottomSheetDialogFragment {
    private NewsItem newsItem;

    @Override
    protected int getLayoutId() {
        return R.layout.web_header_more_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are preferred, and saved state is read only when there are none.
        if (args == null && savedInstanceState != null) {
            args = savedInstanceState;
        }
        if (args != null) {
            newsItem = (NewsItem) args.getSerializable("news");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        newsItem = null;
    }

    //处理分享按钮点击
    private void onShareClick(View v) {
        if (newsItem != null) {
            WebActions.shareNews(newsItem);
        }
    }

    //处理刷新按钮点击
    private void onRefreshClick(View v) {
        //触发刷新
        if (requireActivity() instanceof BaseWebViewActivity) {
            // An exception anywhere in the chain, including a null newsItem, shows a toast and
            // leaves the sheet open.
            try {
                ((BaseWebViewActivity) requireActivity())
                        .getWebPage(newsItem.getId())
                        .getWebView()
                        .reload();
                // Hidden only after the reload call succeeds.
                hideSheet();
            } catch (Exception ex) {
                WebActions.showToast(appContext, "未知错误.");
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        //设置菜单项的点击处理
        Button btnRefresh = rootView.findViewById(R.id.btn_refresh);
        Button btnShare = rootView.findViewById(R.id.btn_share);
        // Both buttons must exist in the layout.
        btnShare.setOnClickListener(this::onShareClick);
        btnRefresh.setOnClickListener(this::onRefreshClick);
    }
}
