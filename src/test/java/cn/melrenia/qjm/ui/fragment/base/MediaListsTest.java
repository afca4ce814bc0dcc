/*
 * Checks the media list screens built on BaseViewModelListFragment: live channels, the TV index
 * tabs and the on-demand list. Screens are started directly by start() or as the launcher starts
 * them by fromLauncher(). firstList() then searches the fragment tree for a resumed list fragment
 * and waits until its adapter holds items. Private fields of the list base (adapter, recycler
 * view, root view, refresh layout, item lists, category id) are read by reflection through
 * field(), and rows are tapped after a forced layout so their holders exist. Assertions cover the
 * started intents and their extras, item counts, paging and cache rules, offline loading and the
 * auto-refresh timer.
 */
package cn.melrenia.qjm.ui.fragment.base;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.bean.media.ChannelListResult;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.base.BaseWebViewActivity;
import cn.melrenia.qjm.ui.fragment.media.ChannelListFragment;
import cn.melrenia.qjm.ui.fragment.media.vod.TvIndexVodListFragment;
import cn.melrenia.qjm.ui.media.MediaLivePlayActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
    }

    /** A field of the view-model list base, which tests outside its package read this way. */
    @SuppressWarnings("unchecked")
    static <F> F field(Object list, String name) {
        // The field is looked up on BasePullRefreshViewModelFragment rather than on the object's
        // own class, so it works for any subclass; a missing field turns into an AssertionError
        // that fails the test, and a wrong F surfaces as a ClassCastException at the caller.
        try {
            java.lang.reflect.Field field = cn.melrenia.qjm.ui.base.BasePullRefreshViewModelFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return (F) field.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView.Adapter<?> rows(Object list) {
        // "dataSource" holds the list's adapter, whose item count is what the tests compare.
        return field(list, "dataSource");
    }

    private static <T extends FragmentActivity> T start(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers pass an intent carrying only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the launcher's entry of that name starts, started as the launcher does. */
    private static FragmentActivity fromLauncher(String entry) throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView entries = main.findViewById(R.id.main_list);
        // Clicks every entry equal to the given name; with no match nothing is started,
        // getNextStartedActivity returns null and the next line throws.
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen's class is loaded from the component name of the started intent, so the
        // launcher decides which screen is built.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
    }

    /** The list fragment of the first tab (or the only list) of the screen, once it holds items. */
    private static BaseViewModelListFragment<?, ?, ?, ?> firstList(FragmentActivity activity) throws Exception {
        // A one-element array lets the await lambda hand back what it found; the fragment tree is
        // searched again on each poll because fragments attach after setup.
        BaseViewModelListFragment<?, ?, ?, ?>[] found = new BaseViewModelListFragment[1];
        await(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments())) != null && rows(found[0]).getItemCount() > 0);
        return found[0];
    }

    private static BaseViewModelListFragment<?, ?, ?, ?> find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Depth first: a fragment is checked before its children, only resumed list fragments
            // count, and the first one found is returned.
            if (fragment instanceof BaseViewModelListFragment && fragment.isResumed()) {
                return (BaseViewModelListFragment<?, ?, ?, ?>) fragment;
            }
            // Child fragment managers are searched only for fragments that are added.
            BaseViewModelListFragment<?, ?, ?, ?> inner = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void tapRow(BaseViewModelListFragment<?, ?, ?, ?> list, int position) {
        // The recycler view gets no layout pass in tests, so it is laid out to 1000 by 2000 first;
        // a position without a holder would throw a NullPointerException on the click.
        RecyclerView rows = field(list, "recyclerView");
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void liveChannelsShowInTabsAndATapPlaysTheChannel() throws Exception {
        // The "windowtitle" extra becomes the text of the screen's title view.
        MediaLivePlayActivity live = start(MediaLivePlayActivity.class, new Intent().putExtra("windowtitle", "直播"));
        assertEquals("直播", ((TextView) live.findViewById(R.id.wiindow_title)).getText().toString());
        BaseViewModelListFragment<?, ?, ?, ?> tv = firstList(live);
        assertEquals(2, rows(tv).getItemCount());
        // Tapping the second channel starts the TV station player with that channel's cid, stream
        // url and name; the class is compared by name as a string.
        tapRow(tv, 1);
        Intent play = shadowOf(live).getNextStartedActivity();
        assertEquals("cn.melrenia.qjm.ui.media.VideoStationPlay_JcPlayerActivity", play.getComponent().getClassName());
        assertEquals(12, play.getIntExtra("cid", 0));
        assertEquals("http://live.news-portal.example/tv12-hd.m3u8", play.getStringExtra("liveurl"));
        assertEquals("公共频道", play.getStringExtra("channelname"));
    }

    @Test
    public void tvIndexListsNewsThatOpensItsDetailAndItsProgrammes() throws Exception {
        FragmentActivity index = fromLauncher("电视");
        assertEquals("电视", ((TextView) index.findViewById(R.id.wiindow_title)).getText().toString());
        BaseViewModelListFragment<?, ?, ?, ?> news = firstList(index);
        assertEquals(3, rows(news).getItemCount());
        ((ViewPager) index.findViewById(R.id.viewPager)).setCurrentItem(1);
        await(() -> find(index.getSupportFragmentManager().getFragments()) instanceof TvIndexVodListFragment);
        BaseViewModelListFragment<?, ?, ?, ?> programmes = firstList(index);
        assertEquals(2, rows(programmes).getItemCount());
        ((ViewPager) index.findViewById(R.id.viewPager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(news, 0);
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("news_id", 0));
    }

    @Test
    public void vodListShowsItsCategoriesAndOpensAProgramme() throws Exception {
        FragmentActivity vod = fromLauncher("点播");
        BaseViewModelListFragment<?, ?, ?, ?> list = firstList(vod);
        assertEquals(3, rows(list).getItemCount());
        // The category list sits in the fragment's root view, outside the rows adapter, and holds
        // two entries.
        RecyclerView categories = ((View) field(list, "rootView")).findViewById(R.id.categoryList);
        assertEquals(2, categories.getAdapter().getItemCount());
        // The third row opens the web page screen with the programme's on-demand page as its url.
        tapRow(list, 2);
        Intent open = shadowOf(vod).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.news-portal.example/vod/503.html", open.getStringExtra("url"));
    }

    @Test
    public void pagesOfAnotherListAreDroppedAndLoadMoreAppends() throws Exception {
        MediaLivePlayActivity live = start(MediaLivePlayActivity.class, new Intent());
        ChannelListFragment tv = (ChannelListFragment) firstList(live);
        // other holds one item, copied from the list's first row.
        ChannelListResult other = new ChannelListResult();
        other.getList().add(((cn.melrenia.qjm.adapter.base.BaseItemAdapter<cn.melrenia.qjm.bean.media.ChannelItem>) rows(tv)).getItem(0));
        // Data for catId + 1 belongs to another list and is dropped: items keeps its 2 entries and
        // cachedItems stays empty.
        tv.setPageData((int) field(tv, "catId") + 1, other);
        tv.setCachedData((int) field(tv, "catId") + 1, other);
        assertEquals(2, ((List<?>) field(tv, "items")).size());
        assertTrue(((List<?>) field(tv, "cachedItems")).isEmpty());

        // Cached data for the list's own catId followed by loadData(true, false) gives 3 rows, 2
        // plus 1; page data followed by loadData(false, false) leaves exactly the 1 row of other.
        tv.setCachedData((int) field(tv, "catId"), other);
        tv.loadData(true, false);
        assertEquals(3, rows(tv).getItemCount());
        tv.setPageData((int) field(tv, "catId"), other);
        tv.loadData(false, false);
        assertEquals(1, rows(tv).getItemCount());
    }

    @Test
    public void offlineListComesFromTheCacheWithTheNetworkToast() throws Exception {
        // The first screen loads online, filling the cache that the offline screen then shows as
        // the same 2 rows.
        firstList(start(MediaLivePlayActivity.class, new Intent()));
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseViewModelListFragment<?, ?, ?, ?> offline = firstList(start(MediaLivePlayActivity.class, new Intent()));
        assertEquals(2, rows(offline).getItemCount());
        // Toasts are cleared so that the network toast checked below must come from this refresh.
        ShadowToast.reset();
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) field(offline, "refreshLayout")).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppContext.getInstance().getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRefreshTimerRunsWhileShownAndStopsWithTheScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<MediaLivePlayActivity> controller =
                Robolectric.buildActivity(MediaLivePlayActivity.class).setup();
        BaseViewModelListFragment<?, ?, ?, ?> tv = firstList(controller.get());
        // A pending message of what 1 marks the armed timer; after one interval plus 10 ms one is
        // pending again, and pausing and stopping the screen removes it while the list stays
        // visible.
        assertTrue(tv.refreshHandler.hasMessages(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tv.autoRefreshInterval + 10));
        assertTrue(tv.refreshHandler.hasMessages(1));
        controller.pause().stop();
        assertFalse(tv.refreshHandler.hasMessages(1));
        assertEquals(View.VISIBLE, ((View) field(tv, "recyclerView")).getVisibility());
    }
}
