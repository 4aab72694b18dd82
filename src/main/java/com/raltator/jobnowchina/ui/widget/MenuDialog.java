/*
 * Shows a list of text labels as tappable rows in a dialog and reports which row was tapped.
 * Labels are collected with addMenu into a list, and refreshLayout builds the rows from that list;
 * show runs it after the superclass call has created the content view, then sizes the window to
 * 70% of the screen width. A tap on a row dismisses the dialog and passes the row's index to the
 * registered callback. addMenu with added set to true also appends a row to the existing view at
 * once, so it relies on the dialog's layout already being created.
 */
package com.raltator.jobnowchina.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog implements View.OnClickListener {

    private List<String> menuItems;
    private LinearLayout menuView;
    /**
     * Corner radius in dp; init replaces it with its pixel value, which every row background then
     * uses.
     */
    private int cornerradius = 2;

    private MenuDialogCallBack callBack;

    public MenuDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public MenuDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        cornerradius = DisplayUtils.dpToPx((float) cornerradius);
        setCanceledOnTouchOutside(true);
        menuItems = new ArrayList<String>();

        // A context that implements the callback is registered automatically, so an activity
        // hosting the dialog need not call setMenuDialogCallBack.
        if (context instanceof MenuDialogCallBack) {
            setMenuDialogCallBack((MenuDialogCallBack) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_menu_dialog);
        menuView = (LinearLayout) findViewById(R.id.menu_view);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, which assigns menuView, so refreshLayout
        // must come after it.
        super.show();

        refreshLayout();

        int[] size = DisplayUtils.getScreenSize(getContext());
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 70% of the screen width, e.g. 756 pixels on a 1080-pixel-wide screen; height
        // keeps the window's existing value.
        p.width = (int) (size[0] * 0.7F);
        getWindow().setAttributes(p);
    }

    public void refreshLayout() {
        int len = menuItems.size();
        String item = null;

        // rebuild from scratch so that showing the dialog again does not duplicate the items
        menuView.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < len; i++) {
            item = menuItems.get(i);
            View layout = inflater.inflate(R.layout.view_menu_item, null);
            View divider = layout.findViewById(R.id.divider);
            TextView tvItem = (TextView) layout.findViewById(R.id.text);
            // Only the last row hides its divider, so dividers appear between rows only.
            if (i == len - 1) {
                divider.setVisibility(View.GONE);
            }
            // The background is built from the row's index and the total count, so a row's look
            // can depend on its position in the list.
            tvItem.setBackgroundDrawable(DrawableUtils.createMenuItemBackground(cornerradius, Color.WHITE, getContext().
                    getResources().getColor(R.color.text_lgtgray), menuItems.size(), i));

            layout.setOnClickListener(this);
            tvItem.setText(item);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving each row full width and its
            // natural height.
            menuView.addView(layout, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    @Override
    public void onClick(View v) {
        // A view with id 0 is ignored; any other id closes the dialog and reports the view's child
        // index, which matches the label's index in menuItems because rows are added in list
        // order.
        switch (v.getId()) {
        case 0:
            break;

        default:
            dismiss();

            if (callBack != null) {
                callBack.onMenuItemClicked(menuView.indexOfChild(v));
            }

            break;
        }
    }

    public void setMenuDialogCallBack(MenuDialogCallBack cb) {
        this.callBack = cb;
    }

    public MenuDialog addMenu(String item) {
        return addMenu(item, false);
    }

    /**
     * A null label is not stored in the list.
     */
    public MenuDialog addMenu(String item, boolean added) {
        if (item != null) {
            menuItems.add(item);
        }
        if (added) {
            addToBottom(item);
        }

        return this;
    }

    private void addToBottom(String item) {
        View v = null;
        // The current last row is restyled as position size-2 of the new count and gets its
        // divider back; if there is no row yet, getChildAt returns null and the resulting
        // exception is caught and logged, so only the new row is added.
        try {
            int len = menuView.getChildCount();
            v = menuView.getChildAt(len - 1);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setBackgroundDrawable(DrawableUtils.createMenuItemBackground(cornerradius, Color.WHITE, getContext()
                    .getResources().getColor(R.color.text_lgtgray), menuItems.size(), menuItems.size() - 2));
            v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.view_menu_item, null);
        TextView tvItem = (TextView) layout.findViewById(R.id.text);
        // The new row becomes the last one, so its divider is hidden and its background uses index
        // size-1.
        layout.findViewById(R.id.divider).setVisibility(View.GONE);
        tvItem.setBackgroundDrawable(DrawableUtils.createMenuItemBackground(cornerradius, Color.WHITE, getContext().
                getResources().getColor(R.color.text_lgtgray), menuItems.size(), menuItems.size() - 1));
        layout.setOnClickListener(this);
        tvItem.setText(item);
        menuView.addView(layout);
    }

    public interface MenuDialogCallBack {
        public void onMenuItemClicked(int position);
    }
}
