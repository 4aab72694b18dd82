/*
 * Shows a tab label with a number badge, built from an inflated layout that holds the label and
 * the badge. Text size, colour and title come from the TabItemView attributes when the view is
 * created. setBadgeNumber fills and shows or hides the badge, and setSelected passes selection on
 * to the label so it can change with state.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

public class TabItemView extends FrameLayout {
    public TabItemView(Context context) {
        super(context);
        init(null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        addView(View.inflate(getContext(), R.layout.view_badge_text, null));
        // Without attributes, obtainStyledAttributes is used so theme values still apply.
        TypedArray ta = attrs != null
                ? getResources().obtainAttributes(attrs, R.styleable.TabItemView)
                : getContext().obtainStyledAttributes(attrs, R.styleable.TabItemView);
        // Index 0 is the text size in pixels, 14 px when unset; it is applied as a raw pixel size,
        // not sp.
        float textSize = ta.getDimensionPixelSize(0, 14);
        getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textColor = ta.getColor(1, Color.BLACK);
        getTextView().setTextColor(textColor);
        String titleString = ta.getString(2);
        if(titleString != null) {
            getTextView().setText(titleString);
        }
        ta.recycle();
    }

    public TextView getTextView() {
        return (TextView) findViewById(R.id.text);
    }

    public void setBadgeNumber(int number) {
        TextView numberView = (TextView) findViewById(R.id.number);
        // Counts over 99 are capped in the text, e.g. 150 shows "99+". A count of zero or less
        // hides the badge but keeps its space.
        if(number > 99)
            numberView.setText("99+");
        else
            numberView.setText("" + number);
        numberView.setVisibility(number > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        getTextView().setSelected(selected);
    }
}
