/*
 * Variant of ListCellView whose only change is the layout resource it returns from getLayoutId.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.raltator.jobnowchina.R;

public class ListCellAddAddressView extends ListCellView {
	
	public ListCellAddAddressView(Context context){
		super(context);
	}
	
	public ListCellAddAddressView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_add_address;
    }
}
