package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.progressbar.StaticProgressWheel;
import cn.melrenia.qjm.model.history.HistoryEvent;
import cn.melrenia.qjm.model.history.HistoryEventList;
import cn.melrenia.qjm.util.StringUtil;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.c_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * Refresh header that shows one history event per refresh, moving through items by currentIndex.
 */
public class HistoryTodayRefreshLayoutHeader extends LinearLayout implements g {

    private int currentIndex;
    private TextView titleView;
    private TextView descView;
    private TextView dateView;
    private StaticProgressWheel progressWheel;
    private List<HistoryEvent> items;

    public HistoryTodayRefreshLayoutHeader(Context context) {
        this(context, null);
    }

    /**
     * 列表项非空时才替换当前数据
     */
    public HistoryTodayRefreshLayoutHeader setData(HistoryEventList data) {
        if (data != null && (data.getItems().size() > 0)) {
            items = data.getItems();
        }
        return this;
    }

    public HistoryTodayRefreshLayoutHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryTodayRefreshLayoutHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentIndex = 0;
        // Inflating with this as root attaches the layout to this view, so the returned view is
        // this and the ids are looked up in it.
        View inflater = View.inflate(context, R.layout.historytoday_refreshlayout_header, this);
        titleView = inflater.findViewById(R.id.title);
        descView = inflater.findViewById(R.id.desc);
        dateView = inflater.findViewById(R.id.date);
        progressWheel = inflater.findViewById(R.id.pg);
    }

    @Override
    @NonNull
    public c_2 getSpinnerStyle() {
        return c_2.b;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void a(@NonNull i kernel, int height, int maxDragHeight) {
        showCurrentItem();
    }

    @Override
    public void a(float percent, int offset, int offsetMax) {

    }

    @Override
    public void b(@NonNull j layout, int height, int maxDragHeight) {

    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        progressWheel.setProgress(percent);
    }

    @Override
    public void a(@NonNull j layout, int height, int maxDragHeight) {
        showCurrentItem();
        // Started here and stopped in a(j, boolean), which also advances currentIndex.
        progressWheel.start();
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public int a(@NonNull j layout, boolean success) {
        // Each finished refresh moves on to the next event; showCurrentItem wraps past the end.
        if (currentIndex != 0) {
            currentIndex++;
        } else {
            currentIndex++;
        }

        progressWheel.stop();
        return 0;
    }

    private void showCurrentItem() {

        // With no items the three text views keep whatever they showed before.
        if (items != null && items.size() > 0) {

            // An index at or past the size (the list may have become shorter) wraps back to 0.
            if (currentIndex >= items.size()) {
                currentIndex = 0;
            }
            HistoryEvent event = items.get(currentIndex);

            titleView.setText(event.getTitle());

            String desc = event.getDesc();
            if (!StringUtil.isEmpty(desc))
                desc = desc.trim();

            descView.setText(desc);


            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Non-lenient, so a month such as 13 throws instead of rolling into the next year.
                sdf.setLenient(false);
                Date date = sdf.parse(event.getDate());
                sdf = new SimpleDateFormat("yyyy年MM月dd日");
                dateView.setText("历史上的今天：" + sdf.format(date));

            } catch (ParseException e) {
                dateView.setText(""); // not the previous event's date
                LogUtil.e(e.getMessage());
                e.printStackTrace();
            }


        }

    }

    @Override
    public void a(@NonNull j refreshLayout, @NonNull com.scwang.smartrefresh.layout.b.b_2 oldState, @NonNull com.scwang.smartrefresh.layout.b.b_2 newState) {

    }
}
