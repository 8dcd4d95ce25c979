/*
 * Shows a loading dialog, with or without a message. The public show overloads pick a layout: a
 * non-empty message uses loading_layout with a label, and an empty one uses loading_layout_3
 * without it; both spin an image with loading_animation. The three-argument form uses
 * loading_layout_2 with a label but no animation. Each call inflates a fresh view, replaces the
 * content and shows the dialog. The text field keeps the label from the last call that had one,
 * for updateMsg to change.
 */
package com.tw.dm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.dm.R;
import com.tw.dm.util.StringUtil;

public class ProgressDialogBuilder extends Dialog {
    private TextView text;

    /**
     * The theme argument is not passed on, so the dialog always uses the loading_dialog style.
     */
    public ProgressDialogBuilder(Context context, int theme) {
        super(context, R.style.loading_dialog);
    }

    public void show(Context context, String msg) {
        if (!StringUtil.isStringEmpty(msg))
            show1(context, msg);
        else
            show2(context);
    }

    /**
     * A resource id of 0 means no message and falls back to the plain spinner.
     */
    public void show(Context context, int msg) {
        if (msg != 0)
            show1(context, msg);
        else
            show2(context);
    }


    private void show1(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,
                null, false);
        ImageView img = (ImageView) view.findViewById(R.id.load_img);

        text = (TextView) view.findViewById(R.id.load_text);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        text.setText(msg);
        setContentView(view);
        show();
    }



    /**
     * Same as the String version, but msg is resolved as a string resource id.
     */
    private void show1(Context context, int msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,
                null, false);
        ImageView img = (ImageView) view.findViewById(R.id.load_img);

        text = (TextView) view.findViewById(R.id.load_text);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        text.setText(msg);
        setContentView(view);
        show();
    }

    /**
     * Leaves text untouched, so it still points at any label from an earlier call.
     */
    private void show2(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout_3,
                null, false);
        ImageView img = (ImageView) view.findViewById(R.id.load_img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        setContentView(view);
        show();
    }

    // 手动控制
    public void show(Context context, String msg, boolean outCancel) {

        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout_2,
                null, false);
        text = (TextView) view.findViewById(R.id.load_text);
        text.setText(msg);
        // Back cancels this variant only when outCancel is set. It shows no animation.
        this.setCancelable(outCancel);
        this.setContentView(view);
        show();
    }

    /**
     * Does nothing for an empty message, or before any labelled show call has set text.
     */
    public void updateMsg(String msg) {
        if (!StringUtil.isStringEmpty(msg) && text != null)
            text.setText(msg);
    }

    public void updateMsg(int msg) {
        if (msg != 0 && text != null)
            text.setText(msg);
    }


    /**
     * These overrides only delegate to Dialog.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
