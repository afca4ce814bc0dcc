/*
 * Shows a bitmap scaled to fit and draws a white square frame over it, while clip cuts the largest
 * centred square from the bitmap itself. The frame is computed from the view's size and the clip
 * from the bitmap's size, so the two are worked out separately.
 */
package cn.melrenia.qjm.clipheadphoto.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows the picture centred with a square frame over it; {@link #clip()} gives the part of the
 * picture inside the frame, the largest centred square.
 */
public class ClipImageLayout extends RelativeLayout {
    private final ImageView imageView;
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        // Turns drawing on for the layout, which a view group leaves off by default.
        setWillNotDraw(false);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * setBitmap must be called first. For a 400x300 bitmap the side is 300 and the square starts
     * at x 50, y 0.
     */
    public Bitmap clip() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The frame takes 80% of the shorter side: in a 1000x800 view it is 640 wide and spans 180
        // to 820 across and 80 to 720 down.
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        canvas.drawRect((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2, framePaint);
    }
}
