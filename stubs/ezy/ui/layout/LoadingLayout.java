// Stand-in for ezy's LoadingLayout (not served here): a frame that shows its content, or a
// loading, empty or error message in its place.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
    private final TextView message;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(GONE);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void show(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == message ? (text == null ? GONE : VISIBLE) : (text == null ? VISIBLE : GONE));
        }
        message.setText(text);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        // Fixed text with no picture or retry button, unlike ezy's LoadingLayout.
        show("加载中...");
    }

    public void showEmpty() {
        show("暂无内容");
    }

    public void showError() {
        show("加载失败");
    }
}
