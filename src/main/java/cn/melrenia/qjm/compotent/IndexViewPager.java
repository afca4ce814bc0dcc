/*
 * A plain ViewPager that adds only the constructor used when it is inflated from layout XML.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a picture group.
 */
public class IndexViewPager extends ViewPager {

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
