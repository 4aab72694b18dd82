/*
 * A title bar that inflates a layout holding a title, a left and a right image button and a right
 * text button, sets them up from XML attributes, and adds the inflated layout as its only child.
 * The styled attributes are read by index, so their order must match the ActionTitleBar styleable.
 * Background changes are pushed down to the inflated layout and each direct child, so the bar and
 * its contents share one background. Callers reach the inner views through the getters to change
 * text or attach listeners.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * 动作标题栏
 * 动态替换操作按钮
 */
public class ActionTitleBar extends FrameLayout {

    /**
     * Set as this view's tag in init, so the bar can be found by tag.
     */
    public static final String TAG = "ActionTitleBar";
    View mRoot;
    TextView mTextView;
    ImageButton mLeftButton, mRightButton;
    Button mRightTextButton;

    public ActionTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public ActionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context c, AttributeSet attrs) {

        setTag(TAG);

        // Inflated with attachToRoot false and added only at the end of init; until then the
        // background overrides reach it through mRoot, not through the child loop.
        mRoot = LayoutInflater.from(c).inflate(R.layout.view_action_title_bar, this, false);
        mTextView = (TextView) mRoot.findViewById(R.id.actionTitleView);
        mLeftButton = (ImageButton) mRoot.findViewById(R.id.actionButton1);
        mRightButton = (ImageButton) mRoot.findViewById(R.id.actionButton2);
        mRightTextButton = (Button) mRoot.findViewById(R.id.actionButton3);

        //read background
        if (attrs != null) {
            // The background is found by scanning the raw attributes by name; only a resource
            // reference counts, since a literal color yields 0 and is skipped, and the loop stops
            // at the first match either way.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {

                String attr = attrs.getAttributeName(i);
                if (attr != null && attr.equalsIgnoreCase("background")) {
                    int background = attrs.getAttributeResourceValue(i, 0);
                    if (background > 0) {
                        setBackgroundDrawable(null);
                        // This is the override below, so the inflated root gets the same
                        // background drawable.
                        setBackgroundResource(background);
                    }
                    break;
                }
            }
        }

        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ActionTitleBar);

        // Index 4: the divider line is shown unless turned off.
        boolean showLine = a.getBoolean(4, true);
        mRoot.findViewById(R.id.line).setVisibility(showLine?VISIBLE:GONE);

        // Index 5: when true the left button gets the white back icon; otherwise it keeps the
        // layout's image.
        boolean showLeft = a.getBoolean(5, false);
        if (showLeft){
            mLeftButton.setImageResource(R.drawable.back_white);
        }

        //read title
        String title = a.getString(0);
        if(title!=null){
            mTextView.setText(title);
        }

        int color = a.getColor(1, Color.BLACK);
        mTextView.setTextColor(color);

        //Read right button text
        String rightText = a.getString(2);
        // A right-side text swaps the image button out for the text button.
        if (rightText != null) {
            mRightTextButton.setText(rightText);
            mRightTextButton.setVisibility(VISIBLE);
            mRightButton.setVisibility(GONE);
        }

        //read right button icon, it will be a imagebutton
        Drawable icon = a.getDrawable(3);
        // An icon shows the image button again, so giving both text and icon leaves both buttons
        // visible.
        if(icon!=null){
            mRightButton.setImageDrawable(icon);
            mRightButton.setVisibility(VISIBLE);
        }

        // The popup menu is attached only if the image button is visible at this point; making it
        // visible later through setRightButtonVisible adds no listener.
        if (mRightButton.getVisibility() == VISIBLE) {
            mRightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu menu = new PopupMenu(getContext(), mRightButton);
                    MenuInflater inflater = menu.getMenuInflater();
                    inflater.inflate(R.menu.action_bar_menu_profile, menu.getMenu());
                    menu.show();
                }
            });

        }

        // Runs after the title color was applied, so the red style's white text wins over index 1.
        boolean isFollowStyle = a.getBoolean(6, false);
        if (isFollowStyle){
            useRedStyle();
        }

        a.recycle();

        addView(mRoot);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors this frame, the inflated root and each direct child; mRoot is null until init
        // assigns it, hence the check.
        super.setBackgroundColor(color);
        if (mRoot != null) {
            mRoot.setBackgroundColor(color);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (mRoot != null) {
            mRoot.setBackgroundResource(resid);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackgroundResource(resid);
        }

    }

    public TextView getTextView() {
        return mTextView;
    }

    public ImageButton getLeftButton() {
        return mLeftButton;
    }

    public ImageButton getRightButton() {
        return mRightButton;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRightButtonVisible(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public Button getRightTextButton() {
        return mRightTextButton;
    }

    public void setRightButtonText(CharSequence text) {
        // Setting text shows the text button but leaves the image button as it is.
        mRightTextButton.setText(text);
        mRightTextButton.setVisibility(VISIBLE);
    }

    public void setRightButtonText(int textId){
        mRightTextButton.setText(textId);
        mRightTextButton.setVisibility(VISIBLE);
    }

    /**
     * White back icon, white title and text button, on the red background passed down through the
     * setBackgroundColor override.
     */
    public void useRedStyle(){
        mLeftButton.setImageResource(R.drawable.back_white);
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mRightTextButton.setTextColor(getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.common_red));
    }

}
