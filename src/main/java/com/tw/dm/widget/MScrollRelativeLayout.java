/*
 * Slides the layout's contents with a Scroller and, when a slide marked as hiding ends, empties
 * and hides the layout. The four start methods differ only in the isHide flag they set, and each
 * ignores the call while a slide is running. computeScroll is called by the view system while
 * drawing. It applies each Scroller position with scrollTo and asks for another frame until the
 * slide ends, then reports isHide to the listener and clears the busy flag.
 */
package com.tw.dm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MScrollRelativeLayout extends RelativeLayout {

    private Scroller mScroller;
    /**
     * Busy flag, set by a start method and cleared by computeScroll once the Scroller finishes. It
     * gates both new starts and the end-of-slide block.
     */
    private boolean isScrolling;
    private boolean isHide;
    private MScrollListener mScrollListener;

    public MScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScroller = new Scroller(context);
    }

    public MScrollRelativeLayout(Context context) {
        super(context);
        this.mScroller = new Scroller(context);
    }


    /**
     * Starts a showing slide. For example, startScroll(0, 0, 300, 0, 500) moves scrollX from 0 to
     * 300 over 500 ms, and invalidate triggers the first computeScroll.
     */
    public void startSrcollRight(int startX, int startY, int dx,
                                 int dy, int duration) {
        if (!isScrolling) {
            isScrolling = true;
            isHide = false;
            mScroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
    }


    public void endScrollRight(int startX, int startY, int dx,
                                 int dy, int duration) {
        if (!isScrolling) {
            isScrolling = true;
            isHide = true;
            mScroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
    }


    public void startSrcollBottom(int startX, int startY, int dx,
                                 int dy, int duration) {
        if (!isScrolling) {
            isScrolling = true;
            isHide = false;
            mScroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
    }


    public void endScrollBottom(int startX, int startY, int dx,
                               int dy, int duration) {
        if (!isScrolling) {
            isScrolling = true;
            isHide = true;
            mScroller.startScroll(startX, startY, dx, dy, duration);
            invalidate();
        }
    }


    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        // isFinished stays true after the last frame, so the busy flag keeps this block to the
        // call that ends the scroll.
        if (isScrolling && mScroller.isFinished()) {
            if (mScrollListener != null)
                mScrollListener.mScroll(isHide);
            // The listener runs before the children are removed, so it still sees them.
            if (isHide){
                removeAllViews();
                setVisibility(View.GONE);
            }
            isScrolling = false;
        }
    }


    /**
     * If the flag is cleared mid-slide, the end-of-slide block does not run for that slide, and a
     * start method may restart the Scroller at once.
     */
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    public interface MScrollListener {
        void mScroll(boolean isHide);

    }

    public void setmScrollListener(MScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

}
