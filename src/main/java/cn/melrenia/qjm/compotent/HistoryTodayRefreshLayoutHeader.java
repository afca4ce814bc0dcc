/*
 * A header for the SmartRefreshLayout library that shows one "history today" event (title, trimmed
 * description, formatted date) beside a progress wheel. The refresh layout drives it.
 * onInitialized and onStartAnimator render the event at currentIndex, onMoving feeds the drag
 * percentage to the wheel, and onFinish stops the wheel and advances the index, so each refresh
 * shows the next event. The items list is set through setData and read by showCurrentItem. Until a
 * non-empty list arrives, showCurrentItem leaves the inflated views as they are.
 */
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

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class HistoryTodayRefreshLayoutHeader extends LinearLayout implements RefreshHeader {

    /**
     * May briefly equal items.size() after onFinish; it is brought back into range only when
     * showCurrentItem next runs.
     */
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
        // Returns this so the call can be chained after construction; a null or empty list keeps
        // the events already held, and they keep cycling.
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
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, so the field lookups search inside the header itself.
        View inflater = View.inflate(context, R.layout.historytoday_refreshlayout_header, this);
        titleView = inflater.findViewById(R.id.title);
        descView = inflater.findViewById(R.id.desc);
        dateView = inflater.findViewById(R.id.date);
        progressWheel = inflater.findViewById(R.id.pg);
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // Fills the views before the first pull, but only if setData already ran by the time the
        // layout initializes the header.
        showCurrentItem();
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int offsetMax) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // The wheel's fill follows the drag percentage reported by the layout on every movement.
        progressWheel.setProgress(percent);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        showCurrentItem();
        // Started here and stopped in onFinish, which also advances currentIndex.
        progressWheel.start();
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Each finished refresh moves on to the next event; showCurrentItem wraps past the end.
        currentIndex++;

        progressWheel.stop();
        // Zero asks the layout to close the header without an extra delay after the refresh ends.
        return 0;
    }

    private void showCurrentItem() {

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
                // Dates are read as eight digits, year then month then day; with lenient parsing
                // off, an out-of-range field such as month 13 throws ParseException instead of
                // rolling over.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                sdf.setLenient(false);
                Date date = sdf.parse(event.getDate());
                // A fresh formatter with the Chinese year-month-day pattern re-renders the parsed
                // date after the fixed label.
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
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
