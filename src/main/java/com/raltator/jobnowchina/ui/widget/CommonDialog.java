/*
 * A two-button dialog built on BaseDialog, with a message, an optional smaller tip line and a left
 * and a right button. onCreateView inflates the layout and points both buttons at this dialog's
 * onClick, which only dismisses it; the setters then change texts, colors and visibility or
 * replace a button's click listener. The view fields are assigned only in onCreateView, so the
 * setters need it to have run first.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.widget.dialog.BaseDialog;

/**
 * 两个按钮的状态的Dialog
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    public TextView message;
    public TextView tip;
    public TextView left_btn;
    public TextView right_btn;
    public View.OnClickListener right_Ocl;
    public View.OnClickListener left_Ocl;

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    public CommonDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @Override
    public void init() {
        // Uses BaseDialog's default enter and exit animations and a width scale of 0.7.
        showAnim(defaultInAnim);
        dismissAnim(defaultOutAnim);
        widthScale(0.7f);
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(R.layout.view_common_dialog, null);
        message = (TextView) view.findViewById(R.id.title);
        left_btn = (TextView) view.findViewById(R.id.cancel);
        // This dialog is the default listener for both buttons, so a plain click just dismisses.
        left_btn.setOnClickListener(this);
        right_btn = (TextView) view.findViewById(R.id.sure);
        right_btn.setOnClickListener(this);
        tip = (TextView) view.findViewById(R.id.tip);
        return view;
    }

    @Override
    public void setUiBeforShow() {

    }

    /**
     * 设置dialog标题
     *
     * @param content
     */
    public void setMessage(String content) {
        // Setting a message or a tip also makes that view visible.
        message.setVisibility(View.VISIBLE);
        message.setText(content);
    }

    /**
     * 设置dialog标题
     *
     * @param content
     */
    public void setMessage(int content) {
        message.setVisibility(View.VISIBLE);
        message.setText(content);
    }

    /**
     * 设置dialog的小标题
     *
     * @param content
     */
    public void setTip(String content) {
        tip.setVisibility(View.VISIBLE);
        tip.setText(content);
    }

    /**
     * 设置dialog的小标题
     *
     * @param content
     */
    public void setTip(Spanned content) {
        tip.setVisibility(View.VISIBLE);
        tip.setText(content);
    }

    /**
     * 设置左按钮的文字
     *
     * @param content
     */
    public void setLeft_btn(String content) {
        left_btn.setText(content);
    }

    /**
     * 设置左按钮的文字
     *
     * @param content
     */
    public void setLeft_btn(int content) {
        left_btn.setText(content);
    }


    /**
     * 设置右按钮的文字
     *
     * @param content
     */
    public void setRight_btn(String content) {
        right_btn.setText(content);
    }

    /**
     * 设置右按钮的文字
     *
     * @param content
     */
    public void setRight_btn(int content) {
        right_btn.setText(content);
    }

    /**
     * 设置左按钮的点击时间
     *
     * @param left_ocl
     */
    public void setLeft_Ocl(View.OnClickListener left_ocl) {
        // Replaces the dismissing listener, so the dialog stays open after the click unless the
        // given listener dismisses it.
        this.left_btn.setOnClickListener(left_ocl);
    }

    /**
     * 设置右按钮的点击时间
     *
     * @param right_ocl
     */
    public void setRight_Ocl(View.OnClickListener right_ocl) {
        this.right_btn.setOnClickListener(right_ocl);
    }

    public void setLeft_color(int color) {
        // Takes a color resource id and resolves it through the context, not a color value.
        this.left_btn.setTextColor(context.getResources().getColor(color));
    }

    public void setRight_color(int color) {
        this.right_btn.setTextColor(context.getResources().getColor(color));
    }

    public void setTitleDrable(int drableId) {
        // Places the drawable to the left of the title with 10 pixels of padding.
        this.message.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(drableId), null, null, null);
        this.message.setCompoundDrawablePadding(10);
    }

    public void setLeft_btn(boolean isShow) {
        if (isShow) {
            left_btn.setVisibility(View.VISIBLE);
        } else {
            // GONE, so a hidden left button takes no space in the layout.
            left_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
