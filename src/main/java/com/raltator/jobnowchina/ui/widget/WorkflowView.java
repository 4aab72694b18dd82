/*
 * Draws a three-step progress bar of arrow-shaped segments and fills the selected one in the
 * highlight colour. init converts sizes to pixels and builds the three paths once, sizing them
 * from the screen width, not the view's width. draw paints the paths, and setSelection changes
 * which one is highlighted and redraws.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * 工作流
 */
public class WorkflowView extends View {

    private Paint mSelectPaint, mNormalPaint;

    /**
     * Index 0 is a flat-left arrow, index 1 has a notch on the left and a point on the right, and
     * index 2 has a notch on the left and a flat right edge.
     */
    private Path[] paths;

    /**
     * divider and height are raw values that init converts from dp to px, so init must run only once.
     * angle is in degrees and sets how sharp each point is.
     */
    private int divider = 5, perWidth,
            angle = 30,
            mPosition,
            height = 45;

    public WorkflowView(Context context) {
        super(context);
        init();
    }

    public WorkflowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the paths once, because each call converts divider and height from dp to px again.
     */
    private void init() {

        divider = DisplayUtils.dp2px(divider);
        height = DisplayUtils.dp2px(height);

        mSelectPaint = new Paint();
        mSelectPaint.setStyle(Paint.Style.FILL);
        mSelectPaint.setColor(getResources().getColor(R.color.workflow_hl));
        mSelectPaint.setAntiAlias(true);

        mNormalPaint = new Paint();
        mNormalPaint.setStyle(Paint.Style.FILL);
        mNormalPaint.setColor(getResources().getColor(R.color.workflow_normal));
        mNormalPaint.setAntiAlias(true);

        // The screen's first size value, minus two gaps, is split into three equal widths. For
        // example, a 1080 px screen with a 15 px divider gives (1080 - 30) / 3 = 350.
        perWidth = (DisplayUtils.getScreenSize(getContext())[0] - divider * 2) / 3;

        // The point and the notch both stick out height * tan(angle) / 2. With a 135 px height at
        // 30 degrees, that is about 39 px, so each point fits into the next notch and leaves a
        // divider-wide gap.
        double horizontalDivider = Math.tan(Math.toRadians(angle));

        paths = new Path[3];

        paths[0] = new Path();
        paths[0].moveTo(0, 0);
        paths[0].lineTo(perWidth, 0);
        paths[0].lineTo((float) (perWidth + height * horizontalDivider / 2), height / 2);
        paths[0].lineTo(perWidth, height);
        // The path is not closed explicitly; the FILL style closes it back to the start.
        paths[0].lineTo(0, height);

        paths[1] = new Path();
        int left = perWidth + divider;
        paths[1].moveTo(left, 0);
        paths[1].lineTo(left + perWidth, 0);
        paths[1].lineTo((float) (left + perWidth + height * horizontalDivider / 2), height / 2);
        paths[1].lineTo(left + perWidth, height);
        paths[1].lineTo(left, height);
        // Draws the left notch, which has the same depth as the previous segment's point.
        paths[1].lineTo(left + (float) horizontalDivider * height / 2, height / 2);
        paths[1].lineTo(left, 0);

        paths[2] = new Path();
        left = perWidth * 2 + divider * 2;
        paths[2].moveTo(left + perWidth, 0);
        paths[2].lineTo(left, 0);
        paths[2].lineTo((float) (left + height * horizontalDivider / 2), height / 2);
        paths[2].lineTo(left, height);
        paths[2].lineTo(left + perWidth, height);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Only the segment at mPosition is highlighted. The default 0 selects the first segment,
        // and an out-of-range position highlights none.
        for (int i = 0; i < paths.length; i++) {
            if (i == mPosition) {
                canvas.drawPath(paths[i], mSelectPaint);
            } else {
                canvas.drawPath(paths[i], mNormalPaint);
            }
        }

    }

    /**
     * The invalidate call makes draw run again with the new highlight.
     */
    public void setSelection(int position) {
        mPosition = position;
        invalidate();
    }

}
