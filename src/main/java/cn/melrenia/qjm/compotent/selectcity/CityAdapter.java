/*
 * Shows the picker's cities, with a letter heading above the first city of each letter. The list
 * must be sorted by letter so that each letter's cities sit together. getPositionForSection finds
 * the first row of a letter, and getView uses it to decide whether a row shows its heading.
 */
package cn.melrenia.qjm.compotent.selectcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;

import java.util.List;

/**
 * The cities, each under the head of its letter when it is the first of that letter.
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final List<CityItem> cities;

    public CityAdapter(Context context, List<CityItem> cities) {
        this.context = context;
        this.cities = cities;
    }

    /** The position of the first city under that letter, or -1. */
    public int getPositionForSection(int section) {
        // The scan is linear, so each getView costs time in proportion to the list's length.
        for (int i = 0; i < cities.size(); i++) {
            String letter = cities.get(i).getSortLetter();
            // The section is compared with the letter's first character as a char code, so section
            // 'B' (66) matches the first city whose letter starts with B.
            if (letter != null && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates a new row without
        // attaching it to the parent, as adapters must.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_select_city, parent, false);
        CityItem city = cities.get(position);
        TextView category = view.findViewById(R.id.tv_catagory);
        String letter = city.getSortLetter();
        // Example: for letters A, A, B, rows 0 and 2 show the headings A and B, and row 1 hides
        // its heading because the first A is at row 0.
        boolean first = letter != null && getPositionForSection(letter.charAt(0)) == position;
        // Visibility is set in both directions because a recycled row may still show an old
        // heading.
        category.setVisibility(first ? View.VISIBLE : View.GONE);
        category.setText(letter);
        ((TextView) view.findViewById(R.id.tv_city_name)).setText(city.getName());
        return view;
    }
}
