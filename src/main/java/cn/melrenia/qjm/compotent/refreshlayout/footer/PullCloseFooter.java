/*
 * Supplies a footer for the smart refresh layout that invites the user to pull up to close instead
 * of to load more. initView builds one centred row holding a 15dp close icon, a 20dp blank spacer
 * and a hint label. The layout then drives the footer only through onStateChanged, which swaps the
 * label between pull-up and release wording. SpinnerStyle.Translate makes the footer move with the
 * content, and the remaining callbacks are empty or return fixed values.
 */
package cn.melrenia.qjm.compotent.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import cn.melrenia.qjm.R;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class PullCloseFooter extends LinearLayout implements RefreshFooter {

    private TextView hintText;
    private LinearLayout contentLayout;
    private ImageView closeIcon;

    public PullCloseFooter(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shared by all three constructors, so every instance gets the same child views; the label has
     * no text until the layout reports its first state change.
     */
    private void initView(Context context) {
        this.setGravity(Gravity.CENTER_VERTICAL);
        hintText = new TextView(context);
        hintText.setTextColor(getResources().getColor(R.color.black_gray2));

        closeIcon = new ImageView(context);

        contentLayout = new LinearLayout(context);
        // The content row is a fixed SmartUtil.dp2px(40) tall and fills the width, while the footer itself
        // has a minimum height of SmartUtil.dp2px(50).
        contentLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, SmartUtil.dp2px(40)));
        contentLayout.setVerticalGravity(Gravity.CENTER);
        contentLayout.setGravity(Gravity.CENTER);
        closeIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_del));
        contentLayout.addView(closeIcon, SmartUtil.dp2px(15), SmartUtil.dp2px(15));
        // This unreferenced blank View only spaces the icon from the label.
        contentLayout.addView(new View(context), SmartUtil.dp2px(20), SmartUtil.dp2px(20));
        contentLayout.addView(hintText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout);
        this.setMinimumHeight(SmartUtil.dp2px(50));
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate means the layout shifts this view together with the content as it is dragged.
        return SpinnerStyle.Translate;
    }

    public PullCloseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullCloseFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    @NonNull
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int offset, int extendHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState refreshState,
            @NonNull RefreshState newState) {
        // None and PullUpToLoad both show the pull-up-to-close text, and ReleaseToLoad shows the
        // release-to-close text; every other state leaves the last text in place.
        switch (newState) {
            case None:
                hintText.setText("上拉关闭");
                break;
            case PullUpToLoad:
                hintText.setText("上拉关闭");
                break;
            case ReleaseToLoad:
                hintText.setText("松手关闭");
                break;
        }

    }


    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returns 0 whatever success is; the footer draws no finishing state of its own.
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean isDragging) {
        // Returns false, reporting that this footer did not apply the no-more-data mode.
        return false;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int fH, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int fH, int maxDragHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refresh, int fHeight, int maxDragHeight) {

    }

    /**
     * Always declines to open automatically, whatever duration and drag rate are passed in.
     */
    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
