package com.raltator.jobnowchina.ui.widget.dialog;

/**
 * What the home map dialogs report to their screen.
 */
public interface HomeDialogOptionListener {

    /**
     * The outcome of an action in a dialog.
     *
     * @param success whether it worked
     * @param msg     the server's message, or ""
     * @param type    which action, e.g. "releaseJob", "delIntent", "releaseJobIntent", "Person"
     * @param data    the object the action concerns, or null
     */
    void onPostResponse(boolean success, String msg, String type, Object data);

    /** A request has started. */
    void showLoading();

    /** The request has ended. */
    void hidenLoading();

    /** The dialog has closed. */
    void ondismiss();
}
