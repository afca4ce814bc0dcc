package cn.melrenia.qjm.compotent.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wheel shown while content loads.
 */
public class ProgressWheel extends ProgressBar {

    /**
     * The constructor that layouts use when they inflate the view.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
