/*
 * Turns a RecyclerView into a list whose rows slide left to reveal a strip of text or icon
 * buttons, with callbacks for menu taps and row taps. Rows built by inflate() stack a menu
 * container under a content container, and setMenuItem fills every visible row's menu from the
 * shared menuItems list during the layout that follows addMenu or the end of a scroll. Each
 * touch-down picks the row under the finger and creates a fresh ViewDragHelper for its content.
 * Moves and the release reach that helper only when they are horizontal and the list is idle,
 * while every event still reaches the RecyclerView. A release snaps the row open or closed through
 * computeScroll, whose stop flag holds off new drags and menu clicks until settling ends, and
 * menuItemClick then decides which tap, if any, happened.
 */
package com.bradavan.heater.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DTRecyclerView extends RecyclerView {

    /**
     * Rebuilt on every press that lands on a row, with that row's content container as its parent;
     * null until the first such press, which is why move and up handling check for null.
     */
    private ViewDragHelper viewDragHelper;
    /**
     * Content view of the last row released after a drag; its left edge is 0 when closed and
     * -menuWidth when fully open.
     */
    private View releasedChild;
    /**
     * Top of the captured view saved in tryCaptureView; clampViewPositionVertical returns it so a
     * drag never moves the row vertically.
     */
    private int top;
    private int left;
    private float mx;
    /**
     * Press position (dx, dy) and release position (ux, uy) in this list's coordinates;
     * menuItemClick needs both pairs to tell a tap from a drag.
     */
    private float dx;
    private float dy;
    private float uy;
    private float ux;
    /**
     * menuViewGroup, dragView and itemViewGroup hold the menu container, row root and content
     * container of the row last pressed, and keep them after the finger lifts.
     */
    private RelativeLayout menuViewGroup;
    private RelativeLayout dragView;
    private RelativeLayout itemViewGroup;
    /**
     * True while no slide is settling; computeScroll sets it, and while it is false, presses,
     * forwarded moves and menu clicks are ignored.
     */
    private boolean stop = true;
    /**
     * Last state seen by onScrollStateChanged; drags are forwarded only while it is idle.
     */
    private int scrollState;
    private boolean isOpen;
    /**
     * Sum of the widths of the pressed row's menu views, measured at the press; it is the open
     * offset and the base of the half-way snap rule.
     */
    private int menuWidth;
    OnMenuClickListener onMenuClickListener;
    OnItemClickListener onItemClickListener;
    private int bottomViewBgColor = 0xFFF5F5F5;
    /**
     * Running sum that setMenuItem uses to push each menu view left of the ones placed before it.
     */
    private int menuMargin;
    /**
     * Set by addMenu and when scrolling stops; the next onLayout consumes it and rebuilds every
     * visible row's menu once.
     */
    public boolean isNeedAddMenu = false;


    public DTRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    //新增菜单后布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rebuild runs after super.onLayout so rows already have their real height, and the
        // flag is cleared so later layout passes skip it.
        if (isNeedAddMenu){
            setMenuItem();
            isNeedAddMenu = false;
        }
    }

    /**菜单布局*/
    private void setMenuItem() {
        //循环所有item
        for (int i = 0; i < getChildCount(); i++) {
            menuMargin = 0;
            // Each child must be a row built by inflate(), a RelativeLayout whose child 0 is the
            // menu container; any other row layout fails these casts.
            RelativeLayout rootView = (RelativeLayout) getChildAt(i);
            RelativeLayout menuViewGrap = (RelativeLayout) rootView.getChildAt(0);
            // Old menu views are dropped first so that repeated rebuilds on recycled rows do not
            // pile up duplicates.
            menuViewGrap.removeAllViews();
            // A background of 0 leaves the menu container's background as it is.
            if(bottomViewBgColor!=0)
                menuViewGrap.setBackgroundColor(bottomViewBgColor);
            RelativeLayout.LayoutParams menuViewGrapLayoutParams = (RelativeLayout.LayoutParams) menuViewGrap.getLayoutParams();
            // The container takes the row's full height so MATCH_PARENT menu items fill it.
            menuViewGrapLayoutParams.height = rootView.getHeight();
            menuViewGrap.setLayoutParams(menuViewGrapLayoutParams);
            //循环菜单配置
            for (int j = 0; j < menuItems.size(); j++) {
                BuidMenuItem menuItem = menuItems.get(j);
                //画图标菜单
                if (menuItem.imageIcon != null) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageDrawable(menuItem.imageIcon);
                    // A background colour of 0 counts as unset and falls back to gray.
                    imageView.setBackgroundColor(menuItem.backgroundColor == 0 ? Color.GRAY : menuItem.backgroundColor);
                    menuViewGrap.addView(imageView);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = menuItem.width;
                    layoutParams.height = menuItem.height;
                    // Every item aligns to the right edge; the first keeps its own right margin
                    // and each later one adds menuMargin. Example with two 150px items and no
                    // margins: item 0 covers the last 150px, and item 1 gets right margin 150 and
                    // sits just left of it.
                    if (j == 0) {
                        layoutParams.setMargins(menuItem.leftMargin, menuItem.topMargin, menuItem.rightMargin, menuItem.bottomMargin);
                    } else {
                        layoutParams.setMargins(menuItem.leftMargin, menuItem.topMargin, menuItem.rightMargin + menuMargin, menuItem.bottomMargin);
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageView.setLayoutParams(layoutParams);
                }
                //画文字菜单
                if (menuItem.textContent != null) {
                    TextView itemText = new TextView(getContext());
                    itemText.setText(menuItem.textContent);
                    itemText.setTextColor(menuItem.textColor == 0 ? Color.BLACK : menuItem.textColor);
                    itemText.setBackgroundColor(menuItem.backgroundColor == 0 ? Color.GRAY : menuItem.backgroundColor);
                    // A text size of 0 falls back to 16; TextView.setTextSize(float) reads the
                    // value as sp.
                    itemText.setTextSize(menuItem.textSize == 0 ? 16 : menuItem.textSize);
                    itemText.setTextColor(menuItem.textColor == 0 ? Color.BLACK : menuItem.textColor);
                    itemText.setGravity(Gravity.CENTER);
                    if (menuItem.typeface != null)
                        itemText.setTypeface(menuItem.typeface);
                    menuViewGrap.addView(itemText);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemText.getLayoutParams();
                    layoutParams.width = menuItem.width;
                    layoutParams.height = menuItem.height;
                    if (j == 0) {
                        layoutParams.setMargins(menuItem.leftMargin, menuItem.topMargin, menuItem.rightMargin, menuItem.bottomMargin);
                    } else {
                        layoutParams.setMargins(menuItem.leftMargin, menuItem.topMargin, menuItem.rightMargin + menuMargin, menuItem.bottomMargin);
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    itemText.setLayoutParams(layoutParams);
                }
                // Only widths accumulate, and the last item's width is skipped because nothing
                // follows it, so an item's own margins do not move the items after it.
                if (j != menuItems.size() - 1)
                    menuMargin += menuItem.width;
            }
        }
    }

    //触摸事件分发
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventDown(e);
                break;
            case MotionEvent.ACTION_UP:
                eventUP(e);
                break;
            case MotionEvent.ACTION_MOVE:
                eventMove(e);
                break;
        }
        // Every action is inspected first and then always passed to super, so vertical list
        // scrolling keeps working alongside the horizontal drag.
        return super.onTouchEvent(e);
    }

    /**按下事件*/
    private void eventDown(MotionEvent e) {
        dx = e.getX();
        dy = e.getY();
        // A new drag may start when no row has been released yet, the released row is closed, or
        // the press lands on the row last pressed; a press on another row while a menu is open
        // only closes that menu.
        if (releasedChild == null || releasedChild.getLeft() == 0 || (dy >= dragView.getTop() && dy <= dragView.getBottom())) {
            //获取拖动view
            if (stop) {
                // Skipped while a slide is settling, so a press mid-animation neither rebuilds the
                // helper nor captures a row.
                getViewDragHelper(dy);
                // The helper's parent is the content container, whose own coordinates start at 0,
                // so y is set to 0 to make its hit test land on the inflated content wherever the
                // row sits; the real y is restored for the RecyclerView afterwards.
                e.setLocation(dx, 0);
                try {
                    viewDragHelper.processTouchEvent(e);
                    // Keeps ancestors from intercepting the rest of the gesture once a row is
                    // targeted.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }catch (Exception ex){}
                e.setLocation(dx, dy);
            }
        } else {
            closeMenu();
        }
    }

    /**滑动事件*/
    private void eventMove(MotionEvent e) {
        mx = e.getX();
        // Moves reach the helper only after more than 50px of horizontal travel from the press and
        // while the list is idle, so vertical scrolls do not drag rows.
        if (Math.abs(dx - mx) > 50 && scrollState == SCROLL_STATE_IDLE) {
            if (stop && viewDragHelper != null) {
                try {
                    viewDragHelper.processTouchEvent(e);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**释放事件*/
    private void eventUP(MotionEvent e) {
        ux = e.getX();
        uy = e.getY();
        // With a row open, a short tap (at most 50px sideways) that started left of the menu strip
        // closes the menu. Example: width 1080 and menuWidth 300 give a strip from 780; a press at
        // x 500 closes, while one at x 900 goes to the helper.
        if ( releasedChild != null && releasedChild.getLeft() != 0 && (dy > dragView.getTop() || dy < dragView.getBottom()) && Math.abs(ux - dx) <= 50 && dx < getWidth() - menuWidth) {
            closeMenu();
        } else {
            if (stop && viewDragHelper != null) {
                try {
                    // The up event lets the helper call onViewReleased, which snaps the row.
                    viewDragHelper.processTouchEvent(e);
                } catch (Exception ex) {
                }
            }
        }
        // Click detection runs after every release, whichever branch ran above.
        menuItemClick();
    }

    /**菜单点击事件*/
    private void menuItemClick() {
        if(menuViewGroup != null && releasedChild != null) {
            // A menu tap needs press and release inside the pressed row vertically and inside the
            // same menu view horizontally, with the menu open and not settling; the reported index
            // is that view's child index, which follows addMenu order when each item adds one
            // view.
            for (int i = 0; i < menuViewGroup.getChildCount(); i++) {
                View childAt = menuViewGroup.getChildAt(i);
                if (dy >= dragView.getTop() && dy <= dragView.getBottom() && dx >= childAt.getLeft() && dx < childAt.getRight() && uy >= dragView.getTop() && uy <= dragView.getBottom() && ux >= childAt.getLeft() && ux < childAt.getRight()){
                    if(isOpen && stop )
                        if(onMenuClickListener!=null){
                            int itemPosition = getChildLayoutPosition(dragView);
                            onMenuClickListener.onMenuClick(itemPosition,i);
                        }
                }
            }
            // A row tap needs press and release inside the row and the content resting at 0; it
            // reports the row's layout position and the row root.
            if (dy >= dragView.getTop() && dy <= dragView.getBottom() && uy >= dragView.getTop() && uy <= dragView.getBottom() ){
                if(releasedChild.getLeft() == 0)
                    if(onItemClickListener!=null){
                        int itemPosition = getChildLayoutPosition(dragView);
                        onItemClickListener.onItemClick(itemPosition,dragView);
                    }
            }
        }

    }

    /**在ACTION_DOWN中判断点击位置*/
    public void getViewDragHelper(float dy) {
        // Finds the row that strictly contains y, reads its two containers, sums the menu views'
        // widths into menuWidth and creates a fresh helper on the content container.
        for (int i = 0; i < getChildCount(); i++) {
            dragView = (RelativeLayout) getChildAt(i);
            if (dragView.getTop() < dy && dragView.getBottom() > dy) {
                menuViewGroup = (RelativeLayout) dragView.getChildAt(0);
                itemViewGroup = (RelativeLayout) dragView.getChildAt(1);
                menuWidth = 0;
                for (int j = 0; j < menuViewGroup.getChildCount(); j++) {
                    View childAt = menuViewGroup.getChildAt(j);
                    menuWidth += childAt.getWidth();
                }
                //拖动点击自身位置element，需要传递参考自身 element
                viewDragHelper = ViewDragHelper.create(itemViewGroup, new RecCallback());
                break;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (viewDragHelper != null) {
            // Called while drawing; each continueSettling step moves the row and invalidate asks
            // for the next frame, and stop turns true again only once settling finishes.
            if (viewDragHelper.continueSettling(true)) {
                invalidate();
                stop = false;
            } else {
                stop = true;
            }
        }
    }

    class RecCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Records the start position; any view is accepted, so a press on any content can
            // start a drag.
            top = child.getTop();
            left = child.getLeft();
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the left edge between -menuWidth-50, which allows 50px of overdrag past fully
            // open, and the menu container's width minus menuWidth. Example: menuWidth 300 in a
            // 300px container gives -350 to 0.
            return left < -menuWidth - 50 ? -menuWidth - 50 : left > menuViewGroup.getWidth() - menuWidth ? menuViewGroup.getWidth() - menuWidth : left;
        }

        @Override//重要：确保纵向滚动正常
        public int clampViewPositionVertical(View child, int top, int dy) {
            return DTRecyclerView.this.top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Freezes the list's layout while the row is between closed (0) and fully open
            // (-menuWidth), so scrolling or relayout cannot shift rows mid-slide; the resting
            // positions unfreeze it.
            if (left != 0 && left != -menuWidth) {
                setLayoutFrozen(true);
            } else {
                setLayoutFrozen(false);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            DTRecyclerView.this.releasedChild = releasedChild;
            // width - right equals -left, the distance pulled left. Example with menuWidth 300: a
            // release at -140 gives 140 <= 150 and closes, while one at -160 opens; a view
            // released at 0 is left alone.
            if (releasedChild.getLeft() != 0) {
                if (releasedChild.getWidth() - releasedChild.getRight() <= menuWidth/2 ) {
                    closeMenu();
                } else {
                    openMenu();
                }
                invalidate();
            }
        }
    }

    /**RecyclerView 滚动状态*/
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // When scrolling stops, rows bound during the scroll get their menus on the next layout
        // and any open menu closes; scrollState is stored last, so eventMove sees the new state.
        if (state == SCROLL_STATE_IDLE) {
            isNeedAddMenu = true;
            closeMenu();
            requestLayout();
        }
        scrollState = state;
    }

    /**
     * A row that leaves the list (deleted, or recycled on a reload) takes its menu with it: its
     * slide ends there, and the next touch starts a new drag instead of closing a row that is gone.
     */
    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        if (child == dragView && releasedChild != null) {
            viewDragHelper.abort();
            releasedChild = null;
            isOpen = false;
        }
    }

    /**关闭菜单*/
    public void closeMenu() {
        // Works only after a release, which also guarantees a helper exists; invalidate starts the
        // computeScroll loop that steps the slide.
        if (releasedChild != null) {
            isOpen = false;
            viewDragHelper.smoothSlideViewTo(releasedChild, 0, 0);
            invalidate();
        }
    }

    /**打开菜单*/
    public void openMenu() {
        if (releasedChild != null) {
            isOpen = true;
            // The open position is -menuWidth, the width measured at the last press.
            viewDragHelper.smoothSlideViewTo(releasedChild, -(menuWidth), 0);
            invalidate();
        }
    }

    /**填充item布局*/
    public static View inflate(Context context, @LayoutRes int resId) {
        // Builds the row shape the rest of the class casts to: a RelativeLayout whose child 0 is
        // the menu container, drawn underneath, and whose child 1 is the content container on top.
        // Adapters must wrap item layouts with it.
        RelativeLayout rootView = new RelativeLayout(context);
        RelativeLayout itemViewGrap = new RelativeLayout(context);
        RelativeLayout menuViewGrap = new RelativeLayout(context);
        // Inflated with no root, so its width is forced to MATCH_PARENT after addView, which
        // supplies the RelativeLayout params the cast needs.
        View inflate = View.inflate(context, resId, null);
        itemViewGrap.addView(inflate);
        rootView.addView(menuViewGrap);
        rootView.addView(itemViewGrap);
        rootView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inflate.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        inflate.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams menuViewGrapLayoutParams = (RelativeLayout.LayoutParams) menuViewGrap.getLayoutParams();
        RelativeLayout.LayoutParams itemViewGrapLayoutParams = (RelativeLayout.LayoutParams) itemViewGrap.getLayoutParams();
        itemViewGrapLayoutParams.width = LayoutParams.MATCH_PARENT;
        menuViewGrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        itemViewGrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuViewGrap.setLayoutParams(menuViewGrapLayoutParams);
        itemViewGrap.setLayoutParams(itemViewGrapLayoutParams);
        return rootView;
    }

    /**添加菜单到集合*/
    private ArrayList<BuidMenuItem> menuItems = new ArrayList<>();

    public void addMenu(BuidMenuItem buidMenu) {
        // Each call schedules a rebuild of all visible rows on the next layout.
        isNeedAddMenu = true;
        menuItems.add(buidMenu);
        requestLayout();
    }

    /**清除集合*/
    public void removeMenu() {
        // Menu views already built stay until a rebuild, such as when scrolling stops or addMenu
        // runs.
        menuItems.clear();
    }

    /**菜单项配置（文字或图标）*/
    public static class BuidMenuItem {
        public String textContent;
        public Drawable imageIcon;
        public int leftMargin;
        public int rightMargin;
        public int topMargin;
        public int bottomMargin;
        public int backgroundColor;
        public Drawable backgroundDrawable;
        /**
         * Sizes are in pixels: 150px wide and the full row height unless set; a zero text colour
         * or text size means the default chosen in setMenuItem.
         */
        public int width = 150 , height = LayoutParams.MATCH_PARENT;
        public int textColor;
        public ColorStateList titleColor;
        public Typeface typeface;
        public int textSize;

        public BuidMenuItem(String textContent) {
            this.textContent = textContent;
        }

        public BuidMenuItem(Drawable imageIcon) {
            this.imageIcon = imageIcon;
        }

        public BuidMenuItem setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public BuidMenuItem setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        public BuidMenuItem setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            return this;
        }

        public BuidMenuItem setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        public BuidMenuItem setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        public BuidMenuItem setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public BuidMenuItem setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public BuidMenuItem setTitleColor(ColorStateList titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public BuidMenuItem setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public BuidMenuItem setWidth(int width) {
            this.width = width;
            return this;
        }

        public BuidMenuItem setHeight(int height) {
            this.height = height;
            return this;
        }

        public BuidMenuItem setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }

    /**菜单点击监听*/
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
        this.onMenuClickListener = onMenuClickListener;
    }

    public interface OnMenuClickListener {
        /**
         * itemposition is the row's layout position; menuPosition is the tapped view's index in
         * the menu container.
         */
        void onMenuClick(int itemposition ,int menuPosition);

    }

    /**整个Item点击监听*/
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int itemposition , View itemview);

    }


    /**设置菜单底层背景颜色*/
    public void setBottomViewBgColor(int bottomViewBgColor){
        // Takes effect at the next rebuild; 0 leaves the container's background unchanged.
        this.bottomViewBgColor = bottomViewBgColor;
    }
}
