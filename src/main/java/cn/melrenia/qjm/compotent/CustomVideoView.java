/*
 * Lets the video view take whatever size its parent offers instead of keeping the video's aspect
 * ratio, so it can fill the screen. Only onMeasure changes behaviour; the constructors and
 * onKeyDown pass straight to VideoView.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

/** 自定义VideoView  
 *  重写视屏控件onMeasure方法,使能够全屏播放
 * */
public class CustomVideoView extends VideoView {

	private int videoWidth;
	private int videoHeight;

	public CustomVideoView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// getDefaultSize returns the spec size under EXACTLY or AT_MOST, so a match_parent view
		// takes the parent's full width and height; only an UNSPECIFIED spec falls back to the
		// field's value.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
