/*
 * Click handler for the other button of the job-type dialog. It dismisses the dialog before
 * starting the editor so the dialog is gone on return, and it passes no entry, so
 * AddPartTimeJobActivity starts blank.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.ui.widget.CommonDialog;

/**
 * "Add part-time job" button of the job-type dialog: closes the dialog and opens an empty
 * AddPartTimeJobActivity (its save comes back as an ACTION_ADD_JOB_EXP broadcast).
 */
class PartTimeJobDialogListener implements View.OnClickListener {
    final EditResumeActivity ac;
    final CommonDialog dialog;

    PartTimeJobDialogListener(EditResumeActivity ac, CommonDialog dialog) {
        this.ac = ac;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ac.startActivity(new Intent(ac, AddPartTimeJobActivity.class));
    }
}
