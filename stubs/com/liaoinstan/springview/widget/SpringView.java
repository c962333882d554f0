// Stand-in for the SpringView library (not served by any registry): a FrameLayout whose header and footer sit just outside its top and bottom edges and show while the content is pulled past its end, springing back on release; written from this project's calls.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    /** Supplies the view shown above (as header) or below (as footer) the content. */
    public interface DragHander {
        /** Returns a view that has no parent yet; the SpringView adds it. */
        View getView(LayoutInflater inflater, ViewGroup parent);
    }

    private final int touchSlop;
    private View content;
    private View header;
    private View footer;
    private float downY;
    private boolean dragging;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Takes the first child present at this point as the content that is pulled. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Replaces the header; null removes it, which also turns off pulling down. */
    public void setHeader(DragHander handle) {
        header = replaceHandle(header, handle);
    }

    /** Replaces the footer; null removes it, which also turns off pulling up. */
    public void setFooter(DragHander handle) {
        footer = replaceHandle(footer, handle);
    }

    private View replaceHandle(View old, DragHander handle) {
        if (old != null) removeView(old);
        if (handle == null) return null;
        View view = handle.getView(LayoutInflater.from(getContext()), this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        // Just outside the visible area, so only scrolling this view brings them in.
        if (header != null) header.layout(0, -header.getMeasuredHeight(), header.getMeasuredWidth(), 0);
        if (footer != null) footer.layout(0, height, footer.getMeasuredWidth(), height + footer.getMeasuredHeight());
    }

    /** Down needs a header and content already at its top; up needs a footer and content at its bottom. */
    private boolean canPull(float dy) {
        if (dy > 0) return header != null && (content == null || !content.canScrollVertically(-1));
        return dy < 0 && footer != null && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) dragging = true;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && canPull(dy)) dragging = true;
                // Half the finger's travel, at most the handle's own height.
                if (dragging) scrollTo(0, -clamp(dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                springBack();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int clamp(float offset) {
        int max = header != null ? header.getHeight() : 0;
        int min = footer != null ? -footer.getHeight() : 0;
        return (int) Math.max(min, Math.min(max, offset));
    }

    private void springBack() {
        if (getScrollY() == 0) return;
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), 0);
        animator.setDuration(250);
        animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        animator.start();
    }
}
