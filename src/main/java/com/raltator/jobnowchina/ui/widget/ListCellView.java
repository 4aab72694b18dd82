/*
 * Inflates the layout chosen by getLayoutId, then uses the XML attributes and the presence of a
 * click listener to decide whether the value is a typing field or a label. Three flags carry that
 * decision between calls. mRowClickable may be set by setOnClickListener before init runs.
 * mArrowSet stops the arrow from being shown automatically once XML or a caller has decided it.
 * mLabel and mFieldBackground let setPasswrodInputType undo the label. Subclasses change only the
 * layout.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * A settings-style row: optional icon, a title, a value and an optional arrow at the right end.
 * The value is an EditText that takes typing, unless the row itself is clickable (android:onClick
 * or setOnClickListener) or app:cellEditable is false: then it is a plain label and taps go to the
 * row, and the arrow shows unless app:cellArrow or setArrowVisible says otherwise. XML attributes
 * (R.styleable.ListCellView): app:cellTitle, app:cellText, app:cellHint, app:cellIcon,
 * app:cellArrow (boolean), app:cellEditable (boolean).
 */
public class ListCellView extends LinearLayout {

    protected ImageView mIconView;
    protected TextView mTitleView;
    protected EditText mTextView;
    protected ImageView mArrowView;
    /** The field's own background, kept while the value is shown as a label. */
    private Drawable mFieldBackground;
    /**
     * It has no field initializer, so a value written from View's constructor through
     * setOnClickListener survives; an initializer would run after that call and reset it.
     */
    private boolean mRowClickable;
    private boolean mLabel;
    /** Whether XML or setArrowVisible decided the arrow; otherwise a tappable row shows it. */
    private boolean mArrowSet;

    public ListCellView(Context context) {
        super(context);
        init(context, null);
    }

    public ListCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** The row layout; it must hold cell_icon, cell_title, cell_text (EditText) and cell_arrow. */
    protected int getLayoutId() {
        return R.layout.view_list_cell;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // getLayoutId is overridable and runs while a subclass is still being constructed.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        mIconView = (ImageView) findViewById(R.id.cell_icon);
        mTitleView = (TextView) findViewById(R.id.cell_title);
        mTextView = (EditText) findViewById(R.id.cell_text);
        mArrowView = (ImageView) findViewById(R.id.cell_arrow);

        // Rows are editable unless app:cellEditable is false or the row is clickable.
        boolean editable = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListCellView);
            try {
                CharSequence title = a.getText(R.styleable.ListCellView_cellTitle);
                if (title != null) {
                    mTitleView.setText(title);
                }
                CharSequence text = a.getText(R.styleable.ListCellView_cellText);
                if (text != null) {
                    mTextView.setText(text);
                }
                CharSequence hint = a.getText(R.styleable.ListCellView_cellHint);
                if (hint != null) {
                    mTextView.setHint(hint);
                }
                Drawable icon = a.getDrawable(R.styleable.ListCellView_cellIcon);
                if (icon != null) {
                    mIconView.setImageDrawable(icon);
                    // The icon is shown only when one is given; otherwise it keeps the layout's
                    // visibility.
                    mIconView.setVisibility(VISIBLE);
                }
                // hasValue tells "cellArrow not given" apart from "cellArrow false", so only an
                // explicit value locks the arrow.
                if (a.hasValue(R.styleable.ListCellView_cellArrow)) {
                    mArrowSet = true;
                    mArrowView.setVisibility(a.getBoolean(R.styleable.ListCellView_cellArrow, false)
                            ? VISIBLE : GONE);
                }
                editable = a.getBoolean(R.styleable.ListCellView_cellEditable, editable);
            } finally {
                a.recycle();
            }
        }
        // For example, a row with android:onClick and no cellArrow arrives here with mRowClickable
        // true, so its value becomes a label and the arrow shows; with cellArrow false the value
        // is still a label but there is no arrow.
        if (!editable || mRowClickable) {
            makeLabel(mTextView);
        }
        if (mRowClickable && !mArrowSet) {
            mArrowView.setVisibility(VISIBLE);
        }
    }

    /** A row that reacts to taps shows its value as a label. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // android:onClick arrives here from View's constructor, before init() has run.
        mRowClickable = l != null;
        // mTextView is null during View's constructor, so that early call only records
        // mRowClickable and init finishes the job. The !mLabel check stops a second makeLabel from
        // saving the already-removed null background.
        if (l != null && mTextView != null && !mLabel) {
            makeLabel(mTextView);
            if (!mArrowSet) {
                mArrowView.setVisibility(VISIBLE);
            }
        }
    }

    /** Turns the value into a label that neither takes focus nor swallows the row's taps. */
    private void makeLabel(EditText text) {
        mLabel = true;
        // Saved before the background is removed so that setPasswrodInputType can put it back.
        mFieldBackground = text.getBackground();
        // A null key listener stops typing, while code can still set the text.
        text.setKeyListener(null);
        text.setFocusable(false);
        text.setFocusableInTouchMode(false);
        text.setClickable(false);
        text.setLongClickable(false);
        text.setCursorVisible(false);
        text.setBackgroundDrawable(null);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public EditText getTextView() {
        return mTextView;
    }

    /** Shows the icon at the left end. */
    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
        mIconView.setVisibility(VISIBLE);
    }

    /** View.VISIBLE, INVISIBLE or GONE for the arrow at the right end. */
    public void setArrowVisible(int visibility) {
        // Locks the arrow choice, so a later setOnClickListener no longer shows the arrow.
        mArrowSet = true;
        mArrowView.setVisibility(visibility);
    }

    /** Right-aligns the value (true) or starts it next to the title (false). */
    public void setEditRightAligned(boolean rightAligned) {
        mTextView.setGravity((rightAligned ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    /** Masks the value as a password; the value then takes typing even in a label row. */
    public void setPasswrodInputType() {
        // setInputType installs a key listener for the type, which undoes the setKeyListener(null)
        // from makeLabel.
        mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        mTextView.setClickable(true);
        mTextView.setCursorVisible(true);
        mLabel = false;
        // Null when the value was never made a label, in which case the field still has its own
        // background.
        if (mFieldBackground != null) {
            mTextView.setBackgroundDrawable(mFieldBackground);
        }
    }

    public void setInputType(int type) {
        mTextView.setInputType(type);
    }
}
