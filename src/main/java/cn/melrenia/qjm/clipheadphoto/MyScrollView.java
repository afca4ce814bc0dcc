/*
 * Scroll view that keeps reporting its vertical offset to a listener, including while a fling
 * continues after the finger lifts. Each finger move schedules a poll 5 ms later. Each poll
 * reports the current scrollY and schedules another one for as long as the offset still differs
 * from the previous reading.
 */
package cn.melrenia.qjm.clipheadphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private OnScrollListener scrollListener;

    private int lastScrollY;//上一个滚动的点

    // ** 每间隔5毫秒定时获取一次滚动位置，直到滚动停止 **
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //获取当前滚动条的位置
            int scrollY = getScrollY();

            //如果不等，说明还在滑动,继续发消息检测
            if(lastScrollY != scrollY){
                lastScrollY = scrollY;
                // Polling stops once two readings match; for example, readings of 120, 180 and 180
                // end the chain at the third poll.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),5);
            }

            //通知滚动位置
            if (scrollListener != null) {
                // The listener is also called on the final unchanged poll, so it sees the position
                // where scrolling came to rest.
                scrollListener.onScrollChanged(scrollY);
            }

        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    //手指移动时开始检测滚动位置
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Every ACTION_MOVE adds another delayed poll, so several polling chains can run at
            // once during a drag.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
        }

        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener listener){
        this.scrollListener = listener;
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //滚动状态改变的回调接口
    public interface OnScrollListener{
        void onScrollChanged(int scrollY);
    }

}
