/*
 * Builds a web screen around one item. The extras become a NewsItem that titles the header and is
 * handed to the more menu, and they are copied as arguments into the page fragment, which the
 * pullup flag chooses. The page is kept in a map under the item's id so getWebPage can find it,
 * and a pull-up closes the screen.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebHeaderMoreMenuFragment;

import java.util.HashMap;
import java.util.Map;

import news.NewsItem;

/**
 * Shows a web page: extras "url", "title", and the "id" and "namespace" of its item. The page
 * has the bottom bar, or with "pullup" closes the screen when pulled up. The header's more
 * button opens the page's menu.
 */
public class BaseWebViewActivity extends BaseActivity implements PullUpCloseWebViewFragment.PullUpListener {

    private final Map<String, WebViewFragment> pages = new HashMap<>();
    private NewsItem newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_activity);
        // Without extras an empty bundle is used, so every lookup falls back to its default: id
        // "-1" and an empty title and url.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        newsItem = new NewsItem(extras.getString("id", "-1"), extras.getString("title", ""), extras.getString("url", ""));
        ((TextView) findViewById(R.id.web_title)).setText(newsItem.getTitle());
        WebViewFragment page;
        if (extras.getBoolean("pullup")) {
            PullUpCloseWebViewFragment pullUp = BaseFragment.newInstance(this, PullUpCloseWebViewFragment.class, extras);
            pullUp.setPullUpListener(this);
            page = pullUp;
        } else {
            page = BaseFragment.newInstance(this, BottomBarWebViewFragment.class, extras);
        }
        pages.put(newsItem.getId(), page);
        // commitNow attaches the page at once, before onCreate returns, rather than on a later
        // pass of the main loop.
        fm.beginTransaction().replace(R.id.web_content, page).commitNow();
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("news", newsItem);
                // Each tap builds a new menu fragment holding the current item, and the tag names
                // it in the fragment manager.
                WebHeaderMoreMenuFragment menu = new WebHeaderMoreMenuFragment();
                menu.setArguments(args);
                menu.show(fm, "more_menu");
            }
        });
    }

    /** The page showing the item of that id. */
    public WebViewFragment getWebPage(String id) {
        return pages.get(id);
    }

    @Override
    public void onPullUp() {
        finish();
    }
}
