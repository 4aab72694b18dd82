/*
 * Runs the action the user picks in the action sheet of one job intent, calling back into
 * HomeIntentListFragment with the intent it was built for. The sheet is closed after every pick.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.model.MyIntent;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.DialogMenuItem;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;

import java.util.ArrayList;

/**
 * The action sheet of one job intent: item 11 re-activates it, item 22 deletes it.
 */
class IntentOperClickListener implements OnOperItemClickL {

    final HomeIntentListFragment fragment;
    final ActionSheetDialog dialog;
    final ArrayList<DialogMenuItem> items;
    final MyIntent intent;

    IntentOperClickListener(HomeIntentListFragment fragment, ActionSheetDialog dialog,
                            ArrayList<DialogMenuItem> items, MyIntent intent) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.items = items;
        this.intent = intent;
    }

    @Override
    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as an index into items, so items must be in the same order as the
        // rows the sheet shows.
        switch (items.get(position).id) {
            case 11:
                fragment.active(intent);
                break;
            case 22:
                fragment.delete(intent);
                break;
        }
        // Reached for every item, including ids other than 11 and 22, so any tap closes the sheet.
        dialog.dismiss();
    }
}
