/*
 * A plain serializable pair of an action id and its label; toString returns the label, so anything
 * that displays items through toString shows just the text.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import java.io.Serializable;

/**
 * An {@link ActionSheetDialog} entry: the caller's id for the action and the text shown.
 */
public class DialogMenuItem implements Serializable {
    public int id;
    public String text;

    public DialogMenuItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
