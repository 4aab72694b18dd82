/*
 * Negative-button handler for the selection view's item menu dialog; it only dismisses the dialog.
 */
package com.raltator.jobnowchina.upload;

import android.content.DialogInterface;

class SelectionDismissListener implements DialogInterface.OnClickListener {

	final UploadSelectionController owner;

	SelectionDismissListener(UploadSelectionController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
