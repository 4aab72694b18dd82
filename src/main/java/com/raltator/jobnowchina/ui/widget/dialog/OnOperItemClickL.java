/*
 * A callback interface with the same parameters as AdapterView.OnItemClickListener, so a list's
 * click arguments can be passed straight through.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on an entry of an {@link ActionSheetDialog}; position is the entry's index in the list
 * the dialog was built with. The dialog stays open: the listener dismisses it when it should.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
