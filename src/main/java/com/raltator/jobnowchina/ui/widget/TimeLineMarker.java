/*
 * Draws one marker of a vertical timeline: a line down at leftMargin, with a dot and an outer ring
 * at (leftMargin, topMargin). From the dot, a short line runs right and ends in a smaller dot.
 * Sizes come from dimension resources read in init. The upper part of the line is left out when
 * setLineOne(true) marks the first entry, and setCircleRedColor changes the dot's colour.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltator.jobnowchina.R;

public class TimeLineMarker extends View {


  /* flags */
  boolean line_one;

  /* 尺寸 */
  private int mLineWidth;
  private int mRadiusDot;

  /* 控件尺寸 */
  int leftMargin; //左边距
  int topMargin;  //上边距
  /**
   * Length of the short line to the right of the dot.
   */
  int rightLinewidth;

  /* 颜色值 */
  private int mLineColor = getResources().getColor(R.color.cell_other);
  private int mCircleColor = getResources().getColor(R.color.cell_other);
  private Paint mPaint = new Paint();

  public TimeLineMarker(Context context) {
    super(context);
    init();
  }

  public TimeLineMarker(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * to init all resource and sizes
   */
  void init() {
    /* init sizes */
    this.mLineWidth = (int) getResources().getDimension(R.dimen.line_width);
    this.mRadiusDot = (int) getResources().getDimension(R.dimen.radius_dot);
    this.topMargin = (int) getResources().getDimension(R.dimen.topmargin);
    this.leftMargin = (int) getResources().getDimension(R.dimen.leftmargin);
    this.rightLinewidth = (int) getResources().getDimension(R.dimen.rightLinewidth);
  }



  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    /* 设置线画笔 */
    this.mPaint.setColor(this.mLineColor);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setStrokeWidth(this.mLineWidth);

    /* 画圆点线上部分 */

    if (!this.line_one) {
      // The upper line stops radius + 6 px above the centre, leaving a gap around the ring drawn
      // at radius + 4.
      canvas.drawLine(this.leftMargin, 0, this.leftMargin, (this.topMargin - this.mRadiusDot - 6), this.mPaint);
    }
    /* 画圆点 */
    Paint paint = new Paint();
    paint.setColor(this.mCircleColor);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(1);

    // A fresh Paint fills by default, so the dot is solid.
    canvas.drawCircle(this.leftMargin, this.topMargin, this.mRadiusDot, paint);

    /* 画圆点周边空 */
    paint.reset();
    paint.setColor(this.mLineColor);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(this.leftMargin, this.topMargin, this.mRadiusDot + 4, paint);

    /* 画圆点线右侧部分 */
    canvas.drawLine(this.leftMargin + this.mRadiusDot + 6, this.topMargin, this.leftMargin + this.mRadiusDot + this.rightLinewidth + mRadiusDot / 2 - this.mRadiusDot / 4 + 4, this.topMargin, this.mPaint);

    /* 画当前圆点的标记 */
    canvas.drawCircle(this.leftMargin + this.mRadiusDot + this.rightLinewidth + this.mRadiusDot / 2 + 4, this.topMargin, this.mRadiusDot / 2, this.mPaint);

    /* 画圆点线下部分 */
    canvas.drawLine(this.leftMargin, this.topMargin + this.mRadiusDot + 6, this.leftMargin, this.getHeight(), this.mPaint);
  }

  /**
   * 设置圆颜色
   */
  public void setCircleRedColor() {
    // Colour of the central dot only; the ring and the lines keep the line colour.
    this.mCircleColor = 0xFFff0000;
    this.invalidate();
  }

  /**
   * 设置是否为第一条历史记录
   *
   * @param line_one
   */
  public void setLineOne(boolean line_one) {
    this.line_one = line_one;
  }

}
