/*
 * A horizontal scroll view whose single child holds the menu and then the content, side by side.
 * The menu is sized once, at the first measure, and the view scrolls by menuWidth so only the
 * content shows. On finger lift the view snaps open or shut depending on which half the scroll
 * position is in. toggle does the same from code, and isOpen records the last direction chosen.
 */
package com.garrivex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.garrivex.R;
import com.garrivex.util.Tool;

/**
 * 侧滑菜单：唯一的子布局横向放着菜单和内容，菜单宽度为屏幕宽度减去 rightPadding
 */
public class SlidingMenu extends HorizontalScrollView {
	private int screenWidth;
	private int menuRightPadding;
	private int menuWidth;
	private boolean once = false;
	private boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = Tool.getwindowWidth(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		menuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				Tool.dip2px(context, 50));
		a.recycle();
		// a child taking focus would make the scroll view scroll to it and slide the menu open
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!once) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			// On a 1080px screen with the default 50dp at density 3 (150px), the menu is 930px
			// wide and the content a full 1080px.
			menuWidth = screenWidth - menuRightPadding;
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// the menu starts hidden
			scrollTo(menuWidth, 0);
			isOpen = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Scrolled past half the menu width, the menu is mostly hidden, so it closes.
			// Returning true keeps the scroll view's own fling from moving it afterwards.
			if (getScrollX() >= menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	private void closeMenu() {
		smoothScrollTo(menuWidth, 0);
		isOpen = false;
	}
}
