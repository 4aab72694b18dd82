/*
 * A text view that draws six square boxes and fills them with a code's characters, or with a
 * bullet each in password mode. setCaptcha stores the code cut to MAX_FIELD characters, redraws,
 * and calls the listener once the code is exactly MAX_FIELD long. onDraw lays out the boxes from
 * the view size and drawBox paints each one.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * A captchafield
 */
public class CaptchaField extends TextView {

    public static interface CaptchaFieldListener{
        public void onFullFilled(CaptchaField field);
    }

    String mText;
    static int MAX_FIELD = 6;
    CaptchaFieldListener mListener;

    boolean isPassword = true;

    public CaptchaField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Paint mPaint = new Paint();
    TextPaint mTextPaint = new TextPaint();
    public CaptchaField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float scaledSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(scaledSize);
        mTextPaint.baselineShift = 1;

    }

    public void setCaptcha(CharSequence s){
        // Copies any CharSequence into a String and uses the String overload.
        setCaptcha(new StringBuilder(s).toString());
    }

    public void setCaptcha(String text){
        // Input longer than MAX_FIELD is cut to its first six characters. Both branches
        // redraw and notify.
        if (text.length()>MAX_FIELD){
            mText = text.substring(0, MAX_FIELD);
        }else{
            mText = text;
        }

        invalidate();
        // Only a code of exactly MAX_FIELD characters fires onFullFilled; a shorter code redraws
        // without calling the listener.
        if (mText!=null && mText.length() == MAX_FIELD){
            mListener.onFullFilled(this);
        }
    }

    /**
     * If is this a password field
     * @param isPassword
     */
    public void setIsPassword(boolean isPassword){
        this.isPassword = isPassword;
    }

    public String getCaptcha(){
        return mText;
    }

    private String getText(int i){
        // Returns one character for box i: a bullet in password mode, the code's character
        // otherwise, and a space for boxes past the end of the code.
        return (mText!=null && i<mText.length()?(isPassword?"\u25cf":mText.substring(i, i+1)):" ");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Rect bound = new Rect();
        getDrawingRect(bound);

        int count = MAX_FIELD;
        // Boxes are squares as tall as the view and the leftover width is split into count+1 equal
        // gaps; width 400 and height 50 give margin (400 - 300) / 7 = 14, so box 1 starts at 64 +
        // 14 = 78.
        int boxSize = bound.bottom - bound.top;
        int margin = ((bound.right-bound.left)-boxSize*count)/(count+1);
        Rect r = new Rect(0, 0, 0, 0);
        for (int i = 0;i<count;i++){
            r.left = i*(margin+boxSize)+margin;
            r.right = r.left+boxSize;
            r.top = 0;
            r.bottom = boxSize;
            drawBox(canvas, r, getText(i));
        }
    }
    
    private void drawBox(Canvas c, Rect r, String text){
    	Paint p = mPaint;
    	p.setColor(getResources().getColor(R.color.pwd_dialog_item_bg));
    	p.setStyle(Paint.Style.FILL);
    	c.drawRect(r, p);
        
        p.setColor(Color.LTGRAY);
        p.setStyle(Paint.Style.STROKE);
        // Moves the outline's bottom edge up one pixel from the filled box's bottom.
        --r.bottom;
        c.drawRect(r, p);
        
        Rect tb = new Rect();
        mTextPaint.getTextBounds(text, 0, 1, tb);

        float x = r.left +r.width()/2;
        int y = r.top+r.height()/2;

        // Centres the single character: x at the box middle through the centred text align,
        // baseline lowered from the box middle by half the glyph height.
        c.drawText(text, 0, 1, x, y+tb.height()/2, mTextPaint);
    }

    public void setListener(CaptchaFieldListener l){
        this.mListener = l;
    }

}
