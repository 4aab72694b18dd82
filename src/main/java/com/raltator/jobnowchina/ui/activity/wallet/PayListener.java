package com.raltator.jobnowchina.ui.activity.wallet;

import android.support.v4.app.Fragment;

import com.raltator.jobnowchina.model.PayParam;

/**
 * Implemented by the activities that host the pay and card-binding fragments (PayActivity,
 * NewCardActivity). The fragments cast their host to this interface to move to the next step,
 * to set the screen title and to report the final result.
 */
public interface PayListener {

	/**
	 * Ends the flow: true when the payment or binding succeeded (the host returns RESULT_OK and
	 * closes), false otherwise.
	 */
	void setBackResult(boolean ok);

	/**
	 * Shows the next step. The host puts the PayParam into the fragment's arguments under the key
	 * "PayParam", adds the fragment to its fragment_container and to the back stack.
	 */
	void startFragment(Fragment fragment, PayParam param);

	/** Sets the screen title; an empty title keeps the current one. */
	void setActivityTitle(String title);
}
