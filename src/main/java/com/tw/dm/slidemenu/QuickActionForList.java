/*
 * Shows a popup holding a ListView fed by a caller-supplied adapter, with an arrow image pointing
 * at the anchor view. show() rebuilds the view tree on each call: it sizes the list to three
 * fifths of the screen and picks above or below the anchor by free space. It shortens the list
 * when it would not fit, centres the popup on the anchor within the screen, then picks an
 * animation and opens the window. setAdapter() must come before show(), because the adapter is
 * only handed to a list created inside show().
 */
package com.tw.dm.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tw.dm.R;

public class QuickActionForList extends PopupWindows implements PopupWindow.OnDismissListener{

    public static final int id_for_list_view = 10000;
    public static final int id_for_show_arrow = id_for_list_view+1;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    private OnDismissListener mDismissListener;

    private ImageView showArrow;
    private ListView listView;
    private BaseAdapter adapter;
    private RelativeLayout mRootView;

    private int mAnimStyle = ANIM_AUTO;
    private int screenWidth;
    private int screenHeight;
    private int myWidth;
    private int myHeight;

    /**
     * Constructor
     *
     */
    public QuickActionForList(Context context) {
        super(context);
    }

    /**
     * Show popup mWindow
     *
     */
    public void show(View anchor) {
        // Display width and height in pixels; the popup list is sized from these.
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // e.g. a 1080x1920 screen gives a 648x1152 list.
        myWidth = screenWidth*3/5;
        myHeight = screenHeight*3/5;

        int[] location 		= new int[2];

        anchor.getLocationOnScreen(location);

        //anchorRect用来表示当前view的方位区域
        Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        //判断当前view上侧，下侧，或其它空间是否足够放下整个item菜单
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // Strictly more room above than below puts the popup above the anchor.
        boolean onTop = (dyTop > dyBottom) ? true:false;

        //构建popupwindow的内容页面
        mRootView = new RelativeLayout(mContext);
        showArrow = new ImageView(mContext);
        showArrow.setId(id_for_show_arrow);
        listView = new ListView(mContext);
        listView.setBackgroundResource(R.drawable.smenu_action3d_popup); //设置弹出的背景
        listView.setId(id_for_list_view);
        listView.setPadding(5, 5, 5, 5);
        // Uses whatever adapter is stored at this moment; a later setAdapter() does not reach this
        // list.
        listView.setAdapter(adapter);

        // The root width equals the list width, and it is the width used for centring below.
        RelativeLayout.LayoutParams rlRootView 	= new RelativeLayout.LayoutParams(myWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlListView = new RelativeLayout.LayoutParams(myWidth, myHeight);
        RelativeLayout.LayoutParams rlShowArrow = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

        int showArrowHeight;
        Bitmap bitmap = null;
        int yPos;
        //若果菜单是在上面，则开始的位置yPos一定是anchorview的上部定位顶点位置-弹出菜单实际高度-触角实际高度
        if (onTop) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smenu_action3d_arrow_down);
            showArrowHeight = bitmap.getHeight();
            // If the list and arrow do not fit above, the list height becomes dyTop minus two
            // arrow heights; e.g. 1152 tall, arrow 30, dyTop 900 gives 840, and yPos = 900 - 840 -
            // 30 = 30.
            if(myHeight+showArrowHeight>dyTop)
            {
                rlListView.height -= myHeight-dyTop+showArrowHeight+showArrowHeight;
            }
            yPos = anchorRect.top - rlListView.height - showArrowHeight;
            // Raw pixel margins here, not density-scaled; -4 overlaps the arrow with the list's
            // bottom edge.
            rlShowArrow.topMargin = -4;
            rlShowArrow.addRule(RelativeLayout.BELOW, id_for_list_view);
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smenu_action3d_arrow_up);
            showArrowHeight = bitmap.getHeight();
            // The same cut applies to the space below; with dyBottom 700 and arrow 30 the list
            // becomes 640.
            if(myHeight+showArrowHeight>dyBottom)
            {
                rlListView.height -= myHeight-dyBottom+showArrowHeight+showArrowHeight;
            }
            yPos = anchorRect.bottom;
            // The list is pushed down 16 px so the up-pointing arrow, which has no rule and stays
            // at the top, shows above it.
            rlListView.topMargin = 16;
        }
        showArrow.setImageBitmap(bitmap);
        // The arrow size comes from the decoded bitmap's pixel size rather than from a measure
        // pass.
        int showArrowWidth = bitmap.getWidth();

        // 保证菜单的比较舒适美观的显示，关键在于触角的位置。通过popupwindow的源码，我们知道当前popupwindow框的定位依据是popupwindow的左上角顶点

        int centerX = anchorRect.centerX();
        // Centre on the anchor unless that crosses a screen edge, then pin to the edge and move
        // only the arrow; e.g. width 648 on a 1080 screen with centerX 200: 200 < 324, so
        // leftMargin is 0 and the arrow sits at 200 minus half its width.
        if (centerX > screenWidth/2)
        {
            if (screenWidth - centerX < rlRootView.width / 2)
            {
                rlRootView.leftMargin = screenWidth - rlRootView.width;
                rlShowArrow.leftMargin = centerX - rlRootView.leftMargin - showArrowWidth / 2;
            } else
            {
                rlRootView.leftMargin = centerX - rlRootView.width / 2;
                rlShowArrow.leftMargin = rlRootView.width / 2 - showArrowWidth / 2;
            }
        } else
        {
            if(centerX < (rlRootView.width)/2)// align to the left edge
            {
                rlRootView.leftMargin = 0;
                rlShowArrow.leftMargin = centerX - showArrowWidth / 2;
            } else  // from center
            {
                rlRootView.leftMargin = centerX - rlRootView.width / 2;
                rlShowArrow.leftMargin = rlRootView.width / 2 - showArrowWidth / 2;
            }
        }

        // Children are added with the params built above, so their heights, margins and the BELOW
        // rule take effect.
        mRootView.addView(listView, rlListView);
        mRootView.addView(showArrow, rlShowArrow);

        mRootView.setLayoutParams(rlRootView);
        setContentView(mRootView);
        preShow();
        //这里只是对popupwindow的进入和退出设置的动画效果进行了选择，多为整体的缩放动画.
        //如果有更炫的效果，可以在这里进行设置。
        setAnimationStyle(screenWidth, anchorRect.centerX() - showArrowWidth/2, onTop);
        // leftMargin and yPos are the popup's top-left on screen under NO_GRAVITY.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, rlRootView.leftMargin, yPos);
    }

    /**
     * Set animation style
     *
     * @param screenWidth screen width
     * @param requestedX distance from left edge
     * @param onTop flag to indicate where the popup mWindow will be displayed. If true, popup mWindow will be above the anchor view
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowPos = requestedX;

        switch (mAnimStyle) {
            case ANIM_GROW_FROM_LEFT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_GROW_FROM_CENTER:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;

            case ANIM_REFLECT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;

            case ANIM_AUTO:
                // ANIM_AUTO chooses Left, Center or Right by which quarter of the screen the arrow
                // x falls in; the upper bound is 3 * (screenWidth/4) with integer division, and an
                // x equal to it picks Right.
                if (arrowPos <= screenWidth/4) {
                    mWindow.setAnimationStyle(	(onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // this is a PopupWindow.OnDismissListener, so the call goes to a different overload
        // instead of recursing into this method.
        setOnDismissListener(this);

        mDismissListener = listener;
    }
    public void setAdapter(BaseAdapter adapter){
        // Only stored; it takes effect at the next show().
        this.adapter = adapter;
    }

    @Override
    public void onDismiss() {
        // Forwards the window's dismissal to the caller's listener, if one was set.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for window dismiss
     *
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }
}
