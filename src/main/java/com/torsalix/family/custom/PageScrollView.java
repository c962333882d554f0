/*
 * A ScrollView that calls its listener when the content is scrolled to the very bottom, then stays
 * silent until setRefreshing(false) is called, so each loaded page raises at most one request.
 */
package com.torsalix.family.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 具备分页功能的ScrollView
 * 
 */
public class PageScrollView extends ScrollView {

	OnRefreshListener  refreshListener;
	boolean refreshing = false;
	
	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Bottom is reached when the scroll offset plus the height inside the padding equals the
		// first child's height; the test is exact equality and needs a child at index 0.
		if(getScrollY()+getHeight()-getPaddingTop()-getPaddingBottom()==getChildAt(0).getHeight()) {
			if(refreshListener != null && !refreshing){
				// Set before the call so further scroll events during loading do not call the
				// listener again.
				refreshing = true;
				refreshListener.onRefresh();
			}
        }
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public static interface OnRefreshListener{
		void onRefresh();
	}
}
