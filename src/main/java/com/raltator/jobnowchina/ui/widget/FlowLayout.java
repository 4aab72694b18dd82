/*
 * Arranges child views left to right in rows, wrapping to a new row when the next child's width
 * plus margins would pass the width inside the padding, and stops after mMaxLines wraps. onMeasure
 * sizes the children and adds up row widths and heights to get the container's own size. onLayout
 * runs the same wrapping pass over the measured children, stores each row with its height and
 * start offset in the three list fields, places every child, then clears the lists. The add and
 * display methods inflate one tag TextView per non-empty string, give it the shared child margin
 * and an optional click callback, and append it as a child.
 */
package com.raltator.jobnowchina.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {
	/**
	 * Defaults to start (or left) with top. onLayout reads only the bits under the horizontal and
	 * vertical masks, so START, which is a relative flag plus the left bits, lays out as LEFT.
	 */
	private int mGravity = (isIcs() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
	/**
	 * Rows of children built by onLayout, kept index-aligned with mLineHeights and mLineMargins;
	 * all three are filled and emptied within a single onLayout call.
	 */
	private final List<List<View>> mLines = new ArrayList<List<View>>();
	private final List<Integer> mLineHeights = new ArrayList<Integer>();
	private final List<Integer> mLineMargins = new ArrayList<Integer>();
	/**
	 * margin is the right and bottom margin given to each added tag view; init sets it to 5dp
	 * unless setChildMargin replaces it. mMaxLines bounds how many times a row may wrap, in both
	 * measure and layout.
	 */
	private int margin,  mMax = 3, mMaxLines = 2;
	private LayoutInflater inflater;

	public void setMax(int mMax) { this.mMax = mMax;	}
	/**
	 * Takes effect on the next measure and layout pass; this setter does not request one itself.
	 */
	public void setMaxLines(int mMaxLines) { this.mMaxLines = mMaxLines; }
	/**
	 * Only affects tag views added after the call, because the value is copied into each new
	 * view's LayoutParams.
	 */
	public void setChildMargin(int margin) {this.margin = margin; }

	public FlowLayout(Context context) {
		this(context, null);
		init();
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * Converts 5dp to pixels with the current display density, e.g. 10px at density 2.0, and
	 * caches the inflater that displayText uses.
	 */
	private void init() {
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
				.getDisplayMetrics());
		inflater = LayoutInflater.from(getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base measure runs first, but the setMeasuredDimension call at the end replaces its
		// result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthPadding = getPaddingLeft() + getPaddingRight();
		// 可用宽度（去掉左右内边距）
		final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;

		int width = 0;
		int height = getPaddingTop() + getPaddingBottom();

		int currentWidth = 0;
		int currentHeight = 0;

		int childCount = getChildCount();
		// 已换行的次数
		int count = 0;
		// Walks children in index order. currentWidth and currentHeight hold the open row, while
		// width and height hold the widest closed row and the running total height.
		for (int j = 0; j < childCount; j++) {
			final View child = getChildAt(j);
			final boolean end = (j == (childCount - 1));
			// 根据visible排列
			if (child.getVisibility() == GONE) { // 最后一个子view为GONE时，结算当前行
				if (end) {
					width = Math.max(width, currentWidth);
					height += currentHeight;
				}
				continue;
			} else {
				// 测量 子view
				measureChildWithMargins(child, widthMeasureSpec, currentWidth, heightMeasureSpec, height);
			}

			// The cast needs each child's LayoutParams to be FlowLayout.LayoutParams; displayText
			// and the generateLayoutParams overrides create that type.
			final LayoutParams params = (LayoutParams) child.getLayoutParams();

			int horizontalMargin = params.leftMargin + params.rightMargin;
			int verticalMargin = params.topMargin + params.bottomMargin;

			int childWidthMeasureSpec;
			int childHeightMeasureSpec;
			// The child is measured again with its own specs, which replace the result of
			// measureChildWithMargins. MATCH_PARENT takes exactly the inner width left after its
			// margins, a fixed size is exact, and WRAP_CONTENT may use at most the full inner
			// width.
			if (params.width == LayoutParams.MATCH_PARENT) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth - horizontalMargin,
						MeasureSpec.EXACTLY);
			} else if (params.width >= 0) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
			} else {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth,
						MeasureSpec.AT_MOST);
			}

			// A fixed height is exact. Otherwise the child may use up to the parent's height size,
			// or any height when the parent leaves height unspecified.
			if (params.height >= 0) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
						MeasureSpec.AT_MOST);
			} else { // heightMode = MeasureSpec.UNSPECIFIED
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}

			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

			final int childWidth = child.getMeasuredWidth() + horizontalMargin;
			final int childHeight = child.getMeasuredHeight() + verticalMargin;

			// Wraps when the child would pass the inner width. With sizeWidth 300 and children
			// 120, 120 and 80 wide including margins, 240 still fits but 240 + 80 = 320 does not,
			// so the third child opens row two and row one's height is added to height.
			if (currentWidth + childWidth > sizeWidth) {
				++count;
				width = Math.max(width, currentWidth);
				height += currentHeight;

				currentWidth = childWidth;
				currentHeight = childHeight;
			} else {
				currentWidth += childWidth;
				currentHeight = Math.max(currentHeight, childHeight);
			}

			// A wrap never closes the last child's row, so its width and height are added here.
			if (end) {
				width = Math.max(width, currentWidth);
				height += currentHeight;
			}

			// After mMaxLines wraps the loop stops. The row opened by the child that caused that
			// wrap is not added to height unless that child is the last one, so with mMaxLines 2
			// only two rows count.
			if (count >= mMaxLines) {
				break;
			}
		}

		// The inner width plus padding is the width reported when the width mode is not EXACTLY.
		width += widthPadding;

		// An exact width reports the full size given by the parent, padding included.
		setMeasuredDimension((MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) ? sizeWidth + widthPadding : width,
				(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) ? MeasureSpec
				.getSize(heightMeasureSpec) - margin : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cleared first so nothing from an earlier pass carries into this one.
		mLines.clear();
		mLineHeights.clear();
		mLineMargins.clear();

		// width is the inner width used for wrapping; height is the full view height used for
		// vertical gravity.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight();

		int linesSumHeight = getPaddingTop();
		List<View> lineViews = new ArrayList<View>();
		int lineHeight = 0;
		int lineWidth = 0;
		float horizontalGravityFactor;
		int lineCount = 0;
		// Maps horizontal gravity to the share of a row's spare width placed before its first
		// child: 0 for left, 0.5 for center and 1 for right. Any other value falls to the default
		// and acts as left.
		switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		default:
		case Gravity.LEFT:
			horizontalGravityFactor = 0;
			break;
		case Gravity.CENTER_HORIZONTAL:
			horizontalGravityFactor = 0.5f;
			break;
		case Gravity.RIGHT:
			horizontalGravityFactor = 1;
			break;
		}

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			int childHorizontalMargin = lp.leftMargin + childWidth + lp.rightMargin;
			int childVerticalMargin = lp.topMargin + childHeight + lp.bottomMargin;

			// 当前行已有子view时才换行
			if (lineWidth + childHorizontalMargin > width && !lineViews.isEmpty()) {
				// The wrap test also needs a non-empty row, so a child wider than the row is still
				// placed, alone on its own row, and no empty row is left behind.
				lineCount++;
				mLineHeights.add(lineHeight);
				int i2 = lineViews.size() - 1;
				LayoutParams lp2 = (LayoutParams) lineViews.get(i2).getLayoutParams();
				// Zeroes the right margin of the closed row's last child. The change stays in its
				// LayoutParams, so later measure passes count that child narrower.
				lp2.rightMargin = 0;
				mLines.add(lineViews);
				// Row start offset: with an inner width of 300, a row width of 200 and center
				// gravity, the row starts at paddingLeft + (300 - 200) * 0.5 = paddingLeft + 50.
				mLineMargins.add(getPaddingLeft() + (int) ((width - lineWidth) * horizontalGravityFactor));

				linesSumHeight += lineHeight;
				lineHeight = 0;
				lineWidth = 0;
				lineViews = new ArrayList<View>();
			}
			lineWidth += childHorizontalMargin;
			lineHeight = Math.max(lineHeight, childVerticalMargin);
			lineViews.add(child);
			// lineCount rises only on a wrap, so with mMaxLines 2 the loop stops right after the
			// child that opens a third row is added. That child is placed alone on the third row,
			// and later children are not laid out here.
			if (lineCount >= mMaxLines) {
				break;
			}
		}
		// Closes the row still open after the loop; when no child is visible this adds one empty
		// row.
		mLineHeights.add(lineHeight);
		mLines.add(lineViews);
		mLineMargins.add(getPaddingLeft() + (int) ((width - lineWidth) * horizontalGravityFactor));

		linesSumHeight += lineHeight;

		int verticalGravityMargin = 0;
		// Vertical gravity shifts all rows as one block. With a height of 400 and rows summing to
		// 100, CENTER_VERTICAL gives an offset of 150 and BOTTOM gives 300.
		switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		default:
		case Gravity.TOP:
			break;
		case Gravity.CENTER_VERTICAL:
			verticalGravityMargin = (height - linesSumHeight) / 2;
			break;
		case Gravity.BOTTOM:
			verticalGravityMargin = height - linesSumHeight;
			break;
		}
		int numLines = mLines.size();
		int top = getPaddingTop();

		for (int i = 0; i < numLines; i++) {
			lineHeight = mLineHeights.get(i);
			lineViews = mLines.get(i);
			int lineMargin = mLineMargins.get(i);

			int children = lineViews.size();
			for (int j = 0; j < children; j++) {
				View child = lineViews.get(j);
				if (child.getVisibility() == GONE)
					continue;

				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// If the child is laying itself out vertically, we'll go ahead
				// and apply the
				// measurement
				// that we came into this layout with.
				if (lp.height == LayoutParams.MATCH_PARENT) {
					// A child with MATCH_PARENT height is measured again so that it fills its
					// row's height less its vertical margins.
					int childWidthMeasureSpec, childHeightMeasureSpec;

					if (lp.width == LayoutParams.MATCH_PARENT) {
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
					} else if (lp.width >= 0) {
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
					} else {
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
					}

					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin,
							MeasureSpec.EXACTLY);

					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

					childWidth = child.getMeasuredWidth();
					childHeight = child.getMeasuredHeight();
				}

				int lineVerticalGravityMargin = 0;
				// Per-child gravity is read only when it holds vertical bits, and the default of
				// -1 fails Gravity.isVertical. The switch matches whole values, so a combined
				// value such as CENTER_VERTICAL with LEFT falls to the default and stays at the
				// row top.
				if (Gravity.isVertical(lp.gravity)) {
					switch (lp.gravity) {
					default:
					case Gravity.TOP:
						break;
					case Gravity.CENTER_VERTICAL:
					case Gravity.CENTER:
						lineVerticalGravityMargin = (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
						break;
					case Gravity.BOTTOM:
						lineVerticalGravityMargin = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
						break;
					}
				}
				// Each child starts at the running lineMargin, and right2 is left2 plus its
				// measured width. lineMargin then moves on by the child's full width including
				// margins.
				int left2 = lineMargin + lp.leftMargin;
				int top2 = top + lp.topMargin + lineVerticalGravityMargin + verticalGravityMargin;
				int right2 = lineMargin + childWidth + lp.leftMargin;
				int bottom2 = top + lp.topMargin + childHeight + lineVerticalGravityMargin + verticalGravityMargin;

				child.layout(left2, top2, right2, bottom2);

				lineMargin += lp.leftMargin + childWidth + lp.rightMargin;
			}
			top += lineHeight;
		}

		// Set the last line's bottom margins to zero.
		if (mLines.size() > 0) {
			List<View> bottomLine = mLines.get(mLines.size() - 1);
			for (View child : bottomLine) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.bottomMargin = 0;
			}
		}

		// Release refs.
		mLines.clear();
		mLineHeights.clear();
		mLineMargins.clear();
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the parent in both directions, which onMeasure turns
		// into an exact width of the inner width minus margins.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 设置方向
	 * @param gravity
	 */
	@TargetApi(14)
	public void setGravity(int gravity) {
		// Compares before filling in defaults. A value with no horizontal bits gets START (or
		// LEFT), one with no vertical bits gets TOP, and then a layout is requested.
		if (mGravity != gravity) {
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= isIcs() ? Gravity.START : Gravity.LEFT;
			}

			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}

			mGravity = gravity;
			requestLayout();
		}
	}

	public int getGravity() {
		return mGravity;
	}

	/**
	 * ICE_CREAM_SANDWICH is API 14, the level where Gravity.START exists.
	 */
	private static boolean isIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		/**
		 * -1 means no per-child gravity; see the check in onLayout.
		 */
		public int gravity = -1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}
	}

	public void addDisplayAll(List<String> result, int gravity) {
		addDisplayAll(result, R.drawable.tag_display_gray, R.color.tag_text_color);
	}

	/**
	 * Appends one tag per Tag name without removing existing children, unlike the String
	 * overloads.
	 */
	public void addDisplayAll(List<Tag> result) {
		int length = AppUtils.sizeOfCollection(result);
		for (int i = 0; i < length; i++) {
			this.displayText(result.get(i).name, R.layout.view_tag_display_item, R.drawable.tag_display_gray, R.color.tag_text_color);
		}
	}
	/**
	 * 动态展示文字
	 * @param result         ： 文字列表
	 * @param backgroundRes  ： 0 的时候不设置
	 * @param textColor      : 颜色资源
	 */
	public void addDisplayAll(List<String> result, int backgroundRes, int textColor) {
		// Existing children are removed first, so a null or empty list leaves the layout empty.
		this.removeAllViews();
		if (result == null || result.size() == 0) {
			return;
		}
		for (int i = 0; i < result.size(); i++) {
			this.displayText(result.get(i), R.layout.view_tag_display_item, backgroundRes, textColor);
		}
	}

	public void displayText(String text) {
		this.displayText(text, R.layout.view_tag_display_item, R.drawable.tag_display_gray, R.color.tag_text_color);
	}

	private void displayText(String text, int layoutResID, int backgroundRes, int textColor) {
		// Null and empty strings are skipped without adding a view.
		if (!TextUtils.isEmpty(text)) {
			TextView textView = (TextView) inflater.inflate(layoutResID, null);
			textView.setText(text);

			// Gives the view WRAP_CONTENT size, with the shared margin on its right and bottom
			// only.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = margin;
			params.rightMargin = margin;
			final String name = text;
			// The listener is attached only if a callback is set at this moment, so
			// setFlowLayoutItemCallBack must be called before tags are added for them to be
			// clickable. A click passes the tag's text.
			if (flowLayoutItemCallBack != null) {
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						flowLayoutItemCallBack.onFlowLayoutItemClicked(name);
					}
				});
			}

			// A value of zero or below leaves the inflated layout's own background and text color
			// in place; the custom-layout overload passes 0 for both.
			if (backgroundRes > 0) {
				textView.setBackgroundResource(backgroundRes);
			}

			if (textColor > 0) {
				textView.setTextColor(getResources().getColor(textColor));
			}

			addView(textView, params);
		}

	}

	/**
	 * 自定义布局文字显示   注意： 1。不能设置i背景和文字显示颜色，父布局设置好
	 */
	public void addDisplayAllCustomLayout(List<String> result, int layoutResID) {
		this.removeAllViews();
		if (result == null || result.size() == 0) {
			return;
		}
		for (int i = 0; i < result.size(); i++) {
			this.displayText(result.get(i), layoutResID, 0, 0);
		}
	}

	public interface FlowLayoutItemCallBack {
		void onFlowLayoutItemClicked(String name);
	}

	/**
	 * Checked when a tag view is created; a click calls whatever callback this field holds at that
	 * time.
	 */
	FlowLayoutItemCallBack	flowLayoutItemCallBack;

	public void setFlowLayoutItemCallBack(FlowLayoutItemCallBack flowLayoutItemCallBack) {
		this.flowLayoutItemCallBack = flowLayoutItemCallBack;
	}

}
