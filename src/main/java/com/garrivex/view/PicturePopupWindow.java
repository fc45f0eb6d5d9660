/*
 * Full-screen popup offering two picture-source options, taking a photo or choosing from the
 * album, inflated from the takephoto_pop layout. Both option views get the caller's single click
 * listener, so the caller tells them apart by view id. Touches that reach the root view dismiss
 * the window.
 */
package com.garrivex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garrivex.R;

public class PicturePopupWindow extends PopupWindow {
    private View mMenuView = null;
    private LinearLayout mPhotograph = null;
    private LinearLayout mChooseFromAlbum = null;

    public PicturePopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.takephoto_pop, null);
        mPhotograph = (LinearLayout) mMenuView.findViewById(R.id.btn_photograph);
        mChooseFromAlbum = (LinearLayout) mMenuView.findViewById(R.id.btn_choose_from_album);

        // 设置按钮监听
        mPhotograph.setOnClickListener(itemsOnClick);
        mChooseFromAlbum.setOnClickListener(itemsOnClick);

        // 设置View
        this.setContentView(mMenuView);
        // 设置窗口大小
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // Filling the parent in both directions lets the dark translucent background cover the
        // whole area behind the options.
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        // 设置窗口可获得焦点
        this.setFocusable(true);

        // 实例化一个背景，使窗口以外区域变灰
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        // 设置背景
        this.setBackgroundDrawable(dw);

        // 触摸任意位置关闭窗口
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Touches consumed by the two clickable option views do not reach this listener, so
            // tapping an option fires the click listener instead of dismissing.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }
}
