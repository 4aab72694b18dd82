/*
 * Draws a column of strings, one per equal slot of the padded height, and turns touches into slot
 * indexes. dispatchTouchEvent keeps mChoose as the slot under the finger. On each change it has
 * onDraw highlight that slot, calls the listener and fills the letter view. Lifting or cancelling
 * clears the choice, the pressed background and the letter view. setChars resets the choice, since
 * an old index may not fit the new array.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * The vertical index of letters at the side of a list. Touching or sliding over it reports the
 * index of the letter under the finger (an index into the array given to {@link #setChars}) and
 * shows that letter in the TextView given to {@link #setTextView} until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        /** index is the position of the touched letter in the chars array. */
        void onTouchingLetterChanged(int index);
    }

    private String[] mChars = new String[0];
    /**
     * Index of the highlighted slot, or -1 when no finger is down.
     */
    private int mChoose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Largest text size, 12sp converted to pixels; smaller slots shrink the text below it.
     */
    private final float mMaxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The letters shown, top to bottom (null shows none). */
    public void setChars(String[] chars) {
        mChars = chars == null ? new String[0] : chars;
        mChoose = -1;
        invalidate();
    }

    /** The view that shows the touched letter in large type while the finger is down. */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mChars.length;
        if (n == 0) {
            return;
        }
        int width = getWidth();
        // Example: 520 px of padded height and 26 strings give 20 px slots, and a text size of
        // min(12sp in pixels, 16 px).
        float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) n;
        mPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
        for (int i = 0; i < n; i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.widget_accent : R.color.widget_text_light));
            mPaint.setFakeBoldText(i == mChoose);
            // Subtracting the mean of descent and ascent centres the glyphs vertically on the
            // middle of the slot.
            float y = getPaddingTop() + slot * i + slot / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(mChars[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int n = mChars.length;
        if (n == 0) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) n;
        // Touches above or below the strip are clamped to the first or last slot, so sliding past
        // an end keeps reporting that end.
        int index = slot <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / slot);
        index = Math.max(0, Math.min(n - 1, index));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(0);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        setBackgroundColor(getResources().getColor(R.color.widget_sidebar_pressed));
        // The listener only hears about a change of slot, not about every move within one slot.
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(index);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(mChars[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for every event keeps the whole gesture, including moves outside the
        // view, coming to this method.
        return true;
    }
}
