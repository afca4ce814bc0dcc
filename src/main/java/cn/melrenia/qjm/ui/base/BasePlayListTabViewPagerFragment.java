/*
 * Supplies the playlist tab view-pager fragment's view by inflating its base layout once and
 * handing back that same root view on later calls, while tab setup is left to the parent class.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import java.util.ArrayList;

public class BasePlayListTabViewPagerFragment extends DefaultViewPagerTabFragment {

    @Override
    protected void initTabs() {
        new ArrayList<>(tabs);
        super.initTabs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An existing root view is detached from its old parent before it is returned, because a
        // view cannot be added to a second parent; initView runs only on the first inflation.
        if(this.rootView != null){
            ViewParent parent = rootView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(this.rootView);
            }
        }else{
            this.rootView = inflater.inflate(R.layout.fragment_playerlist_viewpager_base, container, false);
            initView();
        }
        return this.rootView;
    }
}
