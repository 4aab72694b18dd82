/*
 * Changes only the row layout. ListCellView's constructor calls getLayoutId during init, so this
 * override must not read fields of this class, which are not set yet at that point.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.raltator.jobnowchina.R;

/**
 * A {@link ListCellView} laid out for input: the value field fills the row after the title.
 */
public class ListCellEditView extends ListCellView {

    public ListCellEditView(Context context) {
        super(context);
    }

    public ListCellEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_edit;
    }
}
