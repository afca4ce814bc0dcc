package cn.melrenia.qjm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments under tabs. A subclass lists its tabs in {@link #tabs}; each page gets the
 * fragment's arguments and its tab's own.
 */
public class DefaultViewPagerTabFragment extends BaseFragment {

    /** A tab: its title, the fragment of its page and that fragment's own arguments. */
    public static class Tab {
        final String title;
        final Class<? extends Fragment> fragment;
        final Bundle args;

        public Tab(String title, Class<? extends Fragment> fragment, Bundle args) {
            this.title = title;
            this.fragment = fragment;
            this.args = args;
        }
    }

    /**
     * Must be filled before the pager is built. Its order is the order of the tabs, and the
     * adapter reads it on every call.
     */
    protected final List<Tab> tabs = new ArrayList<>();
    protected View rootView;
    protected ViewPager viewPager;

    /** Puts a page under each tab. */
    protected void initTabs() {
        // With this behaviour only the page on screen reaches the resumed state; the other pages
        // stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // A copy, so filling one page's arguments leaves the fragment's own untouched.
                Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                // The tab's arguments come last, so on a key both hold, the tab's value wins.
                args.putAll(tabs.get(position).args);
                return BaseFragment.newInstance(getContext(), tabs.get(position).fragment, args);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    protected void initView() {
        // rootView must be set before this runs.
        viewPager = rootView.findViewById(R.id.viewPager);
        initTabs();
    }
}
