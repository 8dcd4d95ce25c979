/*
 * Builds and shows an anchored popup menu of action items, each row inflated from a layout, with
 * an arrow image pointing at the anchor view. show() rebuilds the whole view tree on every call.
 * It picks above or below the anchor by comparing free space, measures the item column, then sizes
 * and places the arrow. It then chooses a horizontal offset from the Direct mode, selects an
 * enter/exit animation and opens the window. onClick() keeps curView and curPos in step with the
 * ActionItem selected flags, reports the click, and closes the popup unless the item is sticky.
 * Items must be added before show(), since rows are only built there.
 */
package com.tw.dm.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.R;

import java.util.ArrayList;
import java.util.List;

public class QuickActionForItem extends PopupWindows implements PopupWindow.OnDismissListener, View.OnClickListener
{
    /**
     * Fixed view ids so the arrow can be placed BELOW the item column through a RelativeLayout
     * rule.
     */
    public static final int id_for_list_view = 10000;
    public static final int id_for_show_arrow = id_for_list_view+1;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    /**
     * curView and curPos track the highlighted row; curPos starts at 0 and curView stays null
     * until show() finds a selected item or a row is clicked.
     */
    private View	curView;																				//mark selected position
    private int     curPos;

    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    private List<ActionItem> actionItems = new ArrayList<ActionItem>();

    private ImageView showArrow;
    private LayoutInflater mInflater;
    private LinearLayout layout;
    private RelativeLayout mRootView;
    private boolean		mDidAction;

    private int mAnimStyle = ANIM_AUTO;
    private int screenWidth;
    private int screenHeight;
    private int myWidth;
    private int myHeight;
    
    /**
     * Horizontal alignment for show(): Null centres on the anchor and clamps to the screen edges,
     * Left aligns the popup's left edge with the anchor's, Right aligns the two right edges.
     */
    public static enum Direct{Null,Left,Right};

    /**
     * Constructor
     *
     */
    public QuickActionForItem(Context context) {
        super(context);

        mInflater 	= LayoutInflater.from(context);
    }

    /**
     * Add action item
     * @param action
     */
    public void addActionItem(ActionItem action) {
        actionItems.add(action);
    }

    public ActionItem getActionItem(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside the added items.
        return actionItems.get(index);
    }
    /**
     * Show popup mWindow
     *
     */
    public void show(View anchor, Direct direct) {
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Margins below are scaled relative to a density of 1.5; on a 3.0-density screen this
        // gives 2.0, so the 16 becomes 32 px and the -4 becomes -8 px.
        float density = dm.density/1.5f;

        myWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        myHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        int[] location 		= new int[2];

        anchor.getLocationOnScreen(location);

        //anchorRect用来表示当前view的方位区域
        Rect anchorRect 	= new Rect(location[0], location[1], location[0]
                                                                   + anchor.getWidth(), location[1] + anchor.getHeight());

        //判断当前view上侧，下侧，或其它空间是否足够放下整个item菜单
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // Opens above the anchor only when there is strictly more room above than below; e.g. on a
        // 1920-px screen an anchor spanning 1200 to 1300 has 1200 above and 620 below, so onTop is
        // true.
        boolean onTop = (dyTop > dyBottom) ? true:false;

        //构建popupwindow的内容页面
        mRootView = new RelativeLayout(mContext);
        showArrow = new ImageView(mContext);
        showArrow.setId(id_for_show_arrow);
        layout = new LinearLayout(mContext);
        layout.setBackgroundResource(R.drawable.smenu_action3d_popup); //设置弹出的背景
        layout.setId(id_for_list_view);
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        int i = 0;
        int end = actionItems.size();
        //遍历每个item，添加到layout中
        for (i = 0; i < end; i++) {
            ActionItem action = actionItems.get(i);
            View view = mInflater.inflate(R.layout.smenu_action3d_item, null);
            TextView title = (TextView) view.findViewById(R.id.action3d__title);
            title.setText(action.getTitle());

            // The row index is stored as the tag so onClick() can map the clicked view back to its
            // ActionItem.
            view.setTag(i);
            view.setOnClickListener(this);
            //如果当前item已经是被选中的，则设置相应的背景
            if (action.isSelected()) {
                // If several items are flagged selected, each is highlighted but the last one
                // becomes curView and curPos.
                view.setBackgroundResource(R.drawable.smenu_action_item_selected);
                curView = view;
                curPos = i;
            }
            layout.addView(view);
        }

        //根据之前的分析中的方位区域和layout的空间大小来决策，所要弹出的菜单是上侧还是下侧
        layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlRootView 	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlListView = new RelativeLayout.LayoutParams(myWidth, myHeight);
        RelativeLayout.LayoutParams rlShowArrow = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

        mRootView.addView(layout);
        mRootView.addView(showArrow);
        // addView without params gives each child RelativeLayout.LayoutParams, so these casts
        // succeed and the margin and rule changes below apply to the params the children actually
        // hold.
        rlListView = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        rlShowArrow = (RelativeLayout.LayoutParams)showArrow.getLayoutParams();

        // The measured size of the item column is used as the popup width and height from here on.
        myWidth = layout.getMeasuredWidth();
        myHeight = layout.getMeasuredHeight();

        // The popup is widened to at least the anchor width plus 20 px; e.g. a 300-px anchor and a
        // 250-px column give 320.
        if(myWidth < anchorRect.width()+20)
        {
            myWidth = anchorRect.width()+20;
            rlListView.width = myWidth;
        }
        Bitmap bitmap = null;
        // Above the anchor the arrow points down and sits under the column; below it, the arrow
        // points up.
        if (onTop) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smenu_action3d_arrow_down);
        } else
        {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smenu_action3d_arrow_up);
        }
        // 保证菜单的比较舒适美观的显示，关键在于触角的位置。通过popupwindow的源码，我们知道当前popupwindow框的定位依据是popupwindow的左上角顶点
        showArrow.setImageBitmap(bitmap);
        showArrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int showArrowHeight = showArrow.getMeasuredHeight();
        int showArrowWidth = showArrow.getMeasuredWidth();
        int yPos;
        //若果菜单是在上面，则开始的位置yPos一定是anchorview的上部定位顶点位置-弹出菜单实际高度-触角实际高度
        if (onTop) {
            // When column plus arrow does not fit above the anchor, the height is cut to dyTop
            // minus two arrow heights; e.g. 900 tall, arrow 30, dyTop 800 gives 740, and yPos
            // below becomes 800 - 740 - 30 = 30.
            if(myHeight+ showArrowHeight >dyTop)
            {
                myHeight -= myHeight-dyTop+ showArrowHeight+ showArrowHeight;
                rlListView.height = myHeight;
            }
            yPos = anchorRect.top - myHeight - showArrowHeight;
            // A negative top margin pulls the arrow up to overlap the column's bottom edge.
            rlShowArrow.topMargin = -(int)(4*density);
            rlShowArrow.addRule(RelativeLayout.BELOW, id_for_list_view);
        } else {
            // Below the anchor the window starts at the anchor's bottom edge; the column is pushed
            // down to leave room for the arrow, which has no rule and stays at the top.
            yPos = anchorRect.bottom;
            rlListView.topMargin = (int)(16*density);
        }

        int centerX = anchorRect.centerX();
        if(direct == Direct.Null) {
            // The popup is centred on the anchor's centre unless that would cross a screen edge,
            // in which case it is pinned to that edge and only the arrow stays over the centre;
            // e.g. screen 1080, centerX 900, width 400: only 180 px remain on the right, so
            // leftMargin = 680 and the arrow sits at 220 minus half its width.
            if (centerX > screenWidth/2)
            {
                if (screenWidth - centerX < myWidth / 2)
                {
                    rlRootView.leftMargin = screenWidth - myWidth;
                    rlShowArrow.leftMargin = centerX - rlRootView.leftMargin - showArrowWidth / 2;
                } else
                {
                    rlRootView.leftMargin = centerX - myWidth / 2;
                    rlShowArrow.leftMargin = myWidth / 2 - showArrowWidth / 2;
                }
            } else
            {
                if(centerX < (myWidth)/2)// align to the left edge
                {
                    rlRootView.leftMargin = 0;
                    rlShowArrow.leftMargin = centerX - showArrowWidth / 2;
                } else  // from center
                {
                    rlRootView.leftMargin = centerX - myWidth / 2;
                    rlShowArrow.leftMargin = myWidth / 2 - showArrowWidth / 2;
                }
            }

            {
                // When the popup is wider than the anchor and the anchor ends before the right
                // screen edge, the column and arrow are shifted further right by the root's left
                // margin. The column also moves by a share of the extra width scaled by
                // anchor.left / (screenWidth - anchor.right); the right < screenWidth test keeps
                // that divisor positive.
                if(myWidth > anchorRect.width() && anchorRect.right < screenWidth)
                {
                    rlListView.leftMargin += (myWidth -anchorRect.width()) * anchorRect.left / (screenWidth-anchorRect.right)
                            +rlRootView.leftMargin;
                    rlShowArrow.leftMargin += rlRootView.leftMargin;
                }
            }
        }
        else if(direct == Direct.Left)
        {
            // The arrow offset is relative to the popup's left edge, so it is the anchor centre
            // minus leftMargin minus half the arrow width.
            rlRootView.leftMargin = anchorRect.left;
            rlShowArrow.leftMargin = centerX-showArrowWidth/2-rlRootView.leftMargin;
        }
        else if(direct == Direct.Right)
        {
            // leftMargin goes negative when myWidth exceeds anchor.right.
            rlRootView.leftMargin = anchorRect.right-myWidth;
            rlShowArrow.leftMargin = centerX-showArrowWidth/2-rlRootView.leftMargin;
        }
        // rlRootView's leftMargin is also the x passed to showAtLocation below.
        mRootView.setLayoutParams(rlRootView);


        setContentView(mRootView);
        preShow();
        //这里只是对popupwindow的进入和退出设置的动画效果进行了选择，多为整体的缩放动画.
        //如果有更炫的效果，可以在这里进行设置。
        setAnimationStyle(screenWidth, anchorRect.centerX() - showArrowWidth/2, onTop);
        // With NO_GRAVITY, x and y are taken as the popup's top-left position on screen.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, rlRootView.leftMargin, yPos);
    }

    /**
     * Listener on item click
     *
     */
    @Override
    public void onClick(View v) {
        //这个函数下主要是根据子项菜单的可选状态来处理
        int pos = (Integer) v.getTag();

        // A click on a different row, or the first click when no row was highlighted, moves the
        // highlight: the old row and the item at the old curPos are cleared, then curPos is
        // updated; clicking the highlighted row skips this.
        if(curPos != pos || curView == null)
        {
            if (curView != null) {
                curView.setBackgroundResource(R.drawable.smenu_action_item_unselected);
            }
            curView = v;
            curView.setBackgroundResource(R.drawable.smenu_action_item_selected);
            actionItems.get(curPos).setSelected(false);
            curPos = pos;
        }
        // Re-marks the clicked item selected even when it was already current.
        actionItems.get(curPos).setSelected(true);
        if (mItemClickListener != null) {
            // The listener receives the row index and that item's action id.
            mItemClickListener.onItemClick(this, pos,actionItems.get(pos).getActionId());
        }

        // Sticky items keep the popup open after a click; any other item sets mDidAction and
        // dismisses it.
        if (!getActionItem(pos).isSticky()) {

            mDidAction = true;

            dismiss();
        }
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

        // mAnimStyle picks the style family; onTop picks the pop-up variant (above the anchor) or
        // the pop-down one.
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
                // ANIM_AUTO splits the screen into quarters by the arrow's x; e.g. width 1080
                // gives bounds 270 and 810 (3 * 270), so x 200 uses Left, 500 Center, and 810 or
                // more Right.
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

    /**
     * Set listener on action item click
     *
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // this is a PopupWindow.OnDismissListener, not the nested OnDismissListener, so the call
        // resolves to a different overload rather than recursing.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Forwards the window's dismissal to the caller's listener, if one was set.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for item click
     *
     */
    public interface OnActionItemClickListener {
        /**
         * pos is the row index and actionId is that item's getActionId().
         */
        public abstract void onItemClick(QuickActionForItem source, int pos, int actionId);
    }


    /**
     * Listener for window dismiss
     *
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }
}
