/*
 * Draws a column of letters spread evenly over the view's height and maps touches to those
 * letters. Each letter gets an equal band. onDraw centres each letter in its band, and
 * onTouchEvent turns the touch's y into a band index. It then tells the listener and shows the
 * letter in an optional overlay TextView, which it hides again on lift or cancel. setIndexText
 * supplies the letters.
 */
package cn.melrenia.qjm.compotent.selectcity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of the city list, top to bottom; touching one tells the listener and shows the
 * letter in the given text view while the finger is down.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled by screen density, so the text is 12 dp tall.
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setIndexText(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Math.max(1, ...) avoids a division by zero when there are no letters; the loop then
        // draws nothing anyway.
        float step = (float) getHeight() / Math.max(1, letters.size());
        for (int i = 0; i < letters.size(); i++) {
            // Example: a height of 260 with 26 letters gives a step of 10, so letter 3 is centred
            // at 35. Adding a third of the text size lowers the baseline so the glyph looks
            // vertically centred.
            canvas.drawText(letters.get(i), getWidth() / 2f, step * i + step / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lift or cancel only hides the overlay; the listener is not told.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
            return true;
        }
        // Example: y = 125 on a height of 260 with 26 letters gives 12.5, which truncates to index
        // 12. A y at or below the bottom edge, or a full band above the top, gives an index
        // outside the range, and the check below drops it.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (index >= 0 && index < letters.size()) {
            String letter = letters.get(index);
            if (listener != null) {
                listener.onTouchingLetterChanged(letter);
            }
            if (textView != null) {
                textView.setText(letter);
                textView.setVisibility(VISIBLE);
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the following move events coming to
        // this view.
        return true;
    }
}
