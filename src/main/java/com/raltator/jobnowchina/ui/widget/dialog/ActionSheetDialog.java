/*
 * Builds a bottom sheet of plain text entries under an optional title, with a separate cancel
 * button. The constructors copy the entry texts into mItems and set a default title. onCreateView
 * runs once, on first show, and inflates the layout, styles the rounded card, the list and the
 * cancel button in code, and fills the list from mItems. setUiBeforShow then applies the title
 * settings on every show. The chainable title setters only store values, so they take effect at
 * the next show.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions that slides up from the bottom, with an optional title above the list and a
 * cancel button below it. A tap on an entry goes to the {@link OnOperItemClickL} with the entry's
 * index; the cancel button closes the dialog.
 */
public class ActionSheetDialog extends BottomBaseDialog<ActionSheetDialog> {

    /**
     * Entry texts in display order. An entry's index here is the position the click listener
     * receives.
     */
    private final List<String> mItems = new ArrayList<String>();
    private String mTitle;
    private float mTitleTextSizeSp = 16f;
    private boolean mTitleShow = true;
    private OnOperItemClickL mOnOperItemClickL;

    private TextView mTitleView;
    private View mTitleLine;
    private ListView mListView;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, animateView);
        // A null array leaves the list empty, but the title and the cancel button still show.
        if (items != null) {
            for (String item : items) {
                mItems.add(item);
            }
        }
        mTitle = context.getString(R.string.widget_sheet_title_default);
    }

    public ActionSheetDialog(Context context, ArrayList<DialogMenuItem> items, View animateView) {
        super(context, animateView);
        if (items != null) {
            for (DialogMenuItem item : items) {
                // Only the text of each menu item is kept.
                mItems.add(item.text);
            }
        }
        mTitle = context.getString(R.string.widget_sheet_title_default);
    }

    /** Text above the entries (default: a generic "notice" title). */
    public ActionSheetDialog title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Title text size in sp, applied at the next show.
     */
    public ActionSheetDialog titleTextSize_SP(float titleTextSizeSp) {
        mTitleTextSizeSp = titleTextSizeSp;
        return this;
    }

    /** Whether the title is shown at all. */
    public ActionSheetDialog isTitleShow(boolean show) {
        mTitleShow = show;
        return this;
    }

    /**
     * Without a listener, taps on entries do nothing and the sheet stays open.
     */
    public void setOnOperItemClickL(OnOperItemClickL l) {
        mOnOperItemClickL = l;
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_action_sheet, null);
        Resources res = context.getResources();
        float radius = res.getDimension(R.dimen.widget_corner_radius);

        // The card behind the title and the list is a rounded shape in the sheet colour; the
        // cancel button gets the same corner radius.
        view.findViewById(R.id.action_sheet_card).setBackgroundDrawable(
                rounded(res.getColor(R.color.widget_sheet_bg), radius));
        mTitleView = (TextView) view.findViewById(R.id.action_sheet_title);
        mTitleLine = view.findViewById(R.id.action_sheet_title_line);

        mListView = (ListView) view.findViewById(R.id.action_sheet_list);
        mListView.setDivider(new ColorDrawable(res.getColor(R.color.widget_divider)));
        // Dividers are one pixel high in the divider colour. The transparent selector leaves the
        // press feedback to each row's own background.
        mListView.setDividerHeight(1);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setAdapter(new ItemAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, v, position, id);
                }
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
        cancel.setBackgroundDrawable(pressable(res.getColor(R.color.widget_sheet_bg),
                res.getColor(R.color.widget_sheet_pressed), radius));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // These views exist only after onCreateView, which the base class runs before this method.
        mTitleView.setText(mTitle);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSizeSp);
        // Hiding the title also hides the line under it, and GONE frees the space of both.
        int visibility = mTitleShow ? View.VISIBLE : View.GONE;
        mTitleView.setVisibility(visibility);
        mTitleLine.setVisibility(visibility);
    }

    private static Drawable rounded(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    private static Drawable pressable(int normal, int pressed, float radius) {
        StateListDrawable d = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches, and the empty state set matches any state.
        d.addState(new int[]{android.R.attr.state_pressed}, rounded(pressed, radius));
        d.addState(new int[0], rounded(normal, radius));
        return d;
    }

    /**
     * Adapter over mItems; an item's id is its position.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only gets new text. A new row is built in code
            // with the item height, centered 17sp text and a pressed colour.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                Resources res = context.getResources();
                tv = new TextView(context);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        res.getDimensionPixelSize(R.dimen.widget_item_height)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tv.setTextColor(res.getColor(R.color.widget_sheet_item_text));
                StateListDrawable bg = new StateListDrawable();
                bg.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(res.getColor(R.color.widget_sheet_pressed)));
                bg.addState(new int[0], new ColorDrawable(0));
                tv.setBackgroundDrawable(bg);
            }
            tv.setText(mItems.get(position));
            return tv;
        }
    }
}
