/*
 * A tab-style button with an icon, a title and a number badge, set through chained calls that each
 * return this. number() keeps the badge text and its visibility in step, and getNumber() reads the
 * count back from that text.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

public class BadgeButton extends FrameLayout{
    protected TextView mTextView;
    protected TextView mNumberView;

    public BadgeButton(Context c) {
        super(c);
        init();
    }

    public BadgeButton(Context c, AttributeSet attrs){
        super(c, attrs);
        init();
    }

    public BadgeButton(Context c, AttributeSet attrs, int defStyle){
        super(c, attrs, defStyle);
        init();
    }

    protected void init(){
        // Inflated with this frame as parent, so the layout's views become children here and
        // findViewById on this finds them.
        View root = View.inflate(getContext(), R.layout.view_tab_item, this);
        mTextView = (TextView) root.findViewById(R.id.text);
        mNumberView = (TextView) root.findViewById(R.id.number);
        mNumberView.setBackgroundResource(R.drawable.red_corner_auto);
    }

    public BadgeButton icon(int iconId){
        ImageView iconView = (ImageView) findViewById(R.id.imageView);
        iconView.setImageResource(iconId);
        return this;
    }

    public BadgeButton title(String str){
        mTextView.setText(str);
        return this;
    }

    public BadgeButton number(int num){
        mNumberView.setText(String.valueOf(num));
        // Zero or negative hides the badge with INVISIBLE, which keeps its space in the layout;
        // number(0) stores "0" but shows nothing.
        mNumberView.setVisibility(num>0? VISIBLE:INVISIBLE);
        return this;
    }

    public int getNumber(){
        // Parses the badge text; throws NumberFormatException if that text is not an integer.
        return Integer.valueOf(mNumberView.getText().toString());
    }

    public TextView getTextView(){
        return mTextView;
    }

    /**
     * The circle is sized from this button's drawing rect, not the drawable's bounds: its diameter
     * is the shorter side and it sits in the top-left corner, so a 40x30 button gives radius 15
     * centred at (15,15).
     */
    public Drawable circleDrawable(final int color){
        Drawable d = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect b = new Rect();
                getDrawingRect(b);
                Paint p = new Paint();
                p.setColor(color);
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);
                int min = Math.min(b.width(), b.height());
                canvas.drawCircle(min/2, min/2, min/2, p);
            }

            // Alpha and color filter are ignored; the color is fixed when the drawable is created.
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 255;
            }
        };
        return d;
    }

    /**
     * Full width and height with weight 1, so buttons given these params in a LinearLayout split
     * its space evenly.
     */
    public static LinearLayout.LayoutParams defaultLinearLayoutParams(){
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

}
