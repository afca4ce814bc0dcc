/*
 * A ListView with a pull-to-refresh header added as its first header view. The header is hidden by
 * a negative top padding equal to its measured height, and dragging down while the list is at its
 * top shrinks that padding to reveal it. headerState is a four-value state machine (0 pull, 1
 * release, 2 refreshing, 3 done). onTouchEvent changes headerState and updateHeaderState redraws
 * the header for it. Releasing in state 1 enters state 2 and calls the OnRefreshListener. The
 * owner must then call onRefreshComplete to hide the header. onScroll and onScrollStateChanged
 * record the first visible position and scroll state that the touch logic checks.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrenia.qjm.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener{

	/*
	 * 下拉刷新
	 */
	private LayoutInflater inflater;

	private LinearLayout headerView;

	private TextView tipsTextView; //刷新标题文字

	private TextView lastUpdatedTextView; //上次更新时间字符串

	private ImageView arrowImageView; //下拉箭头图像

	private ProgressBar progressBar; //刷新圆圈进度条

	/**
	 * Both animations keep their end pose, so the arrow stays flipped up until rotateDownAnimation
	 * or clearAnimation resets it.
	 */
	private RotateAnimation rotateUpAnimation;

	private RotateAnimation rotateDownAnimation;

	/**
	 * The layout's own top padding, restored while refreshing so the header is shown whole at its
	 * natural size.
	 */
	private int headerPaddingTop;

	/**
	 * Measured once in initView; it sets both the hiding offset and the pull threshold of
	 * headerHeight + 20 px.
	 */
	private int headerHeight;

	private int firstVisibleItem;//第一行可见item索引

	private int scrollState; //滑动状态

	private boolean isPulling;

	private int touchStartY; //滑动起点y坐标

	private int headerState;  //0 下拉状态； 1 释放状态； 2 刷新状态； 3 完成状态

	/**
	 * Set when entering release, so a later return to the pull state plays the flip-down animation
	 * exactly once.
	 */
	private boolean shouldRotateArrow;

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		
		// 箭头向上动画从0--(-180)
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		// 插补器
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		
		// 动画持续时长
		rotateUpAnimation.setDuration(100);
		
		// 停在动画后状态
		rotateUpAnimation.setFillAfter(true);

		// 箭头向下动画从(-180)--0
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(100);
		rotateDownAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(context);
		
		// With a null root no layout params are kept from the XML, which is why measureView
		// supplies default ones.
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null); 
		//头部布局，包含提示文字、箭头和刷新进度条

		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);

		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

        headerPaddingTop = headerView.getPaddingTop();
        
        //按照指定测量规则计算 头部布局总高度。
        measureView(headerView); 

        // For example, a header measuring 120 px gets a top padding of -120 and sits fully above
        // the list's top edge.
        headerHeight = headerView.getMeasuredHeight();

        headerView.getMeasuredWidth();

        //初始时将头部隐藏在顶部之外
        headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight, headerView.getPaddingRight(),
                headerView.getPaddingBottom());

        headerView.invalidate();

        //加入头部视图
        addHeaderView(headerView);
        
        // Setting another scroll listener on this list would replace this one, and
        // firstVisibleItem would stop updating.
        setOnScrollListener(this); //this listview本身。

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Header views count as positions, so 0 means the hidden header row is first, i.e. the
		// list is scrolled to its top.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState; //保存滑动状态
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(firstVisibleItem==0 && !isPulling){
				touchStartY = (int) event.getY(); //获取滑动起点y坐标
				isPulling = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int curY = (int) event.getY();
			
			// A drag that began lower and scrolled up to the top starts measuring from the point
			// where the top was reached.
			if(firstVisibleItem==0 && !isPulling){
				isPulling = true;
				touchStartY = curY;
			}
			
			if(headerState!=2 && isPulling){ //非刷新状态且正在下拉时
				if(headerState==1){ //释放状态
					
					//1. 滑动距离与头部高度比较 -------------即释放状态下的上滑
					if(curY - touchStartY < headerHeight+20 && (curY - touchStartY) > 0){
						headerState = 0; //回到下拉状态
						updateHeaderState();
					}else if(curY - touchStartY <= 0){ //滑回起点及以上
						headerState = 3; //完成状态
						updateHeaderState();
					}

				}else if(headerState==0){
					
					//2. 滑动距离与头部高度比较 -------------即下拉状态下的下滑
					if(curY - touchStartY >= headerHeight+20 && scrollState==SCROLL_STATE_TOUCH_SCROLL){  //从下拉状态----释放状态
						headerState = 1;
						shouldRotateArrow = true;
						updateHeaderState();
					}else if(curY - touchStartY <= 0){ //滑回起点及以上
						headerState = 3; //完成状态
						updateHeaderState();
					}
					
				}else if(headerState==3 ){ 
					//3. 完成状态下再次下拉
					if(curY - touchStartY > 0){
						headerState = 0; //到下拉状态
						updateHeaderState();
					}
				}
				
				//4. 根据滑动距离调整头部位置
				if(headerState==0){ //下拉状态
					// Padding is -headerHeight plus the drag distance, so at 120 px high a 60 px
					// drag shows half the header.
					headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight + (curY - touchStartY), headerView.getPaddingRight(),
			                headerView.getPaddingBottom());
			        headerView.invalidate();
				}
				
				if(headerState==1){ //释放状态
					// Same offset as the pull branch, so the header keeps following the finger
					// across the state change; past headerHeight the padding turns positive and a
					// gap opens above it.
					headerView.setPadding(headerView.getPaddingLeft(), (curY - touchStartY) - headerHeight , headerView.getPaddingRight(),
			                headerView.getPaddingBottom());
			        headerView.invalidate();
				}

			}
			
			break;

		case MotionEvent.ACTION_UP:
			
		// ACTION_UP has no break and falls into this case, so lifting the finger and a cancel end
		// the gesture the same way.
		case MotionEvent.ACTION_CANCEL:
			if(headerState!=2 && headerState!=3){ //非刷新状态和完成状态
				if(headerState == 0){ //下拉状态
					// Released before reaching the threshold: the header hides again without
					// refreshing.
					headerState = 3;
					updateHeaderState();
				}else if(headerState == 1){ //释放状态
					// Only onRefreshComplete moves headerState out of 2; while it stays 2, moves
					// and releases leave the header alone.
					headerState = 2;
					updateHeaderState();
					
					//通知刷新
                    notifyRefresh();
				}
			
			}
			
			// Cleared for every state, so the next gesture must qualify afresh at the top of the
			// list.
			isPulling = false;
			shouldRotateArrow = false;
			
			break;
		}
		// Every event still reaches ListView's own handling, so normal scrolling runs alongside
		// the header movement.
		return super.onTouchEvent(event);
	}
	
	private void notifyRefresh(){
		
		// Without a listener the header still enters and stays in the refreshing state until
		// onRefreshComplete is called.
		if(refreshListener!=null) refreshListener.onRefresh();
		
	}
	
	private void updateHeaderState() {
		
		switch (headerState) {
		case 0: //下拉
			
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);
			
			if (shouldRotateArrow) { //每次从释放状态—————》下拉状态时才会被true，更新箭头
				shouldRotateArrow = false;
				arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateDownAnimation);
            }
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);

			break;

		case 1: //释放状态
			
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			// Runs on each entry into release, flipping the arrow up from wherever the last
			// animation left it.
			arrowImageView.startAnimation(rotateUpAnimation);
            tipsTextView.setText(R.string.pull_to_refresh_release_label);

			break;

		case 2: //刷新状态
			
			// Refreshing pins the header fully open; moves and releases leave the padding alone
			// while headerState stays 2.
			headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop, headerView.getPaddingRight(),
                    headerView.getPaddingBottom());
            headerView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			lastUpdatedTextView.setVisibility(View.GONE);

			break;

		case 3: //完成状态

			// Back to the hidden offset; clearAnimation also drops any flipped pose so the next
			// pull starts with the arrow down.
			headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight,
                    headerView.getPaddingRight(), headerView.getPaddingBottom());
            headerView.invalidate();

			progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            tipsTextView.setText(R.string.pull_to_refresh_pull_label);
            lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		}
		
	}
	

	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		//宽度按自身布局参数计算，高度有固定值时精确测量，否则不限制
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int height = lp.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	//回调外部更新数据
	// 定义回调接口
	public interface OnRefreshListener {
		public void onRefresh();
	}
	
	// 定义回调对象接口
	public OnRefreshListener refreshListener;
	
	/** The refresh that the listener started has ended: the header hides and may be pulled again. */
	public void onRefreshComplete(){
		// Touches the header views, so it must run on the thread that owns this list, usually the
		// main thread.
		headerState = 3;
		updateHeaderState();
	}

	// 设置回调对象
	public void setOnRefreshListener(OnRefreshListener onRefreshListener){
		this.refreshListener = onRefreshListener;
	}


}
