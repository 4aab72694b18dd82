/*
 * Inflates a fixed layout into a horizontal LinearLayout, then configures its three child views
 * from the XML attributes, once, in init. After that the field is driven through getEdit,
 * getRightButton and the length setters. The minimum length is only stored for callers to read.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.R;

/**
 * A one-line input with an optional icon on its left and an optional button on its right (for
 * example the show/hide password eye). XML attributes: app:itfHint (R.styleable.IconTextField) or
 * android:hint, android:inputType (e.g. textPassword), app:itfIcon (left icon) and
 * app:itfRightIcon (the right button's icon; the button stays hidden until it has an icon or a
 * caller asks for it).
 */
public class IconTextField extends LinearLayout {

    /**
     * The namespace under which android:hint and android:inputType are looked up by name.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ImageView mIconView;
    private EditText mEditView;
    private ImageView mRightButton;
    private int mMinLength;

    public IconTextField(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IconTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IconTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_icon_text_field, this, true);
        mIconView = (ImageView) findViewById(R.id.icon_field_icon);
        mEditView = (EditText) findViewById(R.id.icon_field_edit);
        mRightButton = (ImageView) findViewById(R.id.icon_field_right);
        // A field built in code has no attributes: the icon is hidden, and the hint and input type
        // stay as the layout sets them.
        if (attrs == null) {
            mIconView.setVisibility(GONE);
            return;
        }
        // defStyle feeds only this styled lookup; readDrawable reads the icons without it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextField, defStyle, 0);
        try {
            String hint = a.getString(R.styleable.IconTextField_itfHint);
            if (hint != null) {
                mEditView.setHint(hint);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            a.recycle();
        }
        // android:hint and android:inputType given on the field itself go to the input.
        int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
        if (hintRes != 0) {
            mEditView.setHint(hintRes);
        } else if (attrs.getAttributeValue(ANDROID_NS, "hint") != null) {
            mEditView.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
        }
        // -1 marks an absent android:inputType and leaves the layout's input type in place.
        int inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", -1);
        if (inputType != -1) {
            mEditView.setInputType(inputType);
        }
        Drawable icon = readDrawable(context, attrs, R.attr.itfIcon);
        if (icon != null) {
            mIconView.setImageDrawable(icon);
        } else {
            mIconView.setVisibility(GONE);
        }
        Drawable right = readDrawable(context, attrs, R.attr.itfRightIcon);
        // Without a right icon nothing changes here, and the button keeps the layout's visibility.
        if (right != null) {
            mRightButton.setImageDrawable(right);
            mRightButton.setVisibility(VISIBLE);
        }
    }

    private static Drawable readDrawable(Context context, AttributeSet attrs, int attr) {
        // A one-entry attribute array puts the wanted drawable at index 0; it is null when the
        // attribute is missing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public EditText getEdit() {
        return mEditView;
    }

    /** The button at the right end; hidden until it gets an icon (XML or setImageResource). */
    public ImageView getRightButton() {
        // This getter shows the button as a side effect, so even a caller that only inspects it
        // makes it visible.
        if (mRightButton.getVisibility() != VISIBLE) {
            mRightButton.setVisibility(VISIBLE);
        }
        return mRightButton;
    }

    /** The text typed, as is. */
    public String getText() {
        return mEditView.getText().toString();
    }

    /** No more than maxLength characters can be typed. */
    public void setMaxLength(int maxLength) {
        // Replaces every filter on the input with this one length filter; for example,
        // setMaxLength(6) stops typing at six characters.
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** The length the caller requires before accepting the input; the field only keeps it. */
    public void setMinLength(int minLength) {
        mMinLength = minLength;
    }

    public int getMinLength() {
        return mMinLength;
    }
}
