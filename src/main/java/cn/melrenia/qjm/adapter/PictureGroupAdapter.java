/*
 * Pages a picture group in a ViewPager using views built by the caller, one per picture, matched
 * by index. instantiateItem loads the picture into the page's drawee view, records its address and
 * attaches the page. destroyItem only detaches the page, so the same views are attached again when
 * their pages return.
 */
package cn.melrenia.qjm.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.entity.PictureGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pages of a picture group, one picture each; keeps the addresses it showed.
 */
public class PictureGroupAdapter extends PagerAdapter {

    public final Set<String> imageUrls = new HashSet<>();
    private final PictureGroup group;
    private final List<View> views;

    public PictureGroupAdapter(Context context, PictureGroup group, List<View> views) {
        this.group = group;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The page count comes from the views, so the group needs at least as many pictures as
        // there are views.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key is its view, which is what instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        String url = group.getPictures().get(position).getUrl();
        ((SimpleDraweeView) view.findViewById(R.id.picture_group_item_image)).setImageURI(Uri.parse(url));
        // A set, so showing a page again adds no duplicate.
        imageUrls.add(url);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
