/*
 * Swaps in a third row layout and nothing else; getLayoutId again runs inside the superclass
 * constructor, before any constructor body of this class.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.raltator.jobnowchina.R;

/**
 * A {@link ListCellEditView} without the field's underline: the value looks like plain text.
 */
public class ListCellEditViewPlain extends ListCellEditView {

    public ListCellEditViewPlain(Context context) {
        super(context);
    }

    public ListCellEditViewPlain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_edit_plain;
    }
}
