/*
 * Negative-button handler for the grid's item menu dialog; it only dismisses the dialog.
 */
package com.raltator.jobnowchina.upload;

import android.content.DialogInterface;

class GridDismissListener implements DialogInterface.OnClickListener {

	final UploadGridController owner;

	GridDismissListener(UploadGridController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
