/*
 * Sets per-item spacing for a grid RecyclerView: getItemOffsets gets the span and item counts,
 * then fills outRect by adapter position. Positions 0, 1, 6 and 7 have fixed rules. Other items go
 * through last-row and last-column helpers that branch on the layout manager type. Those helpers
 * treat a vertical staggered grid like GridLayoutManager and swap the two tests for a horizontal
 * one.
 */
package com.raltator.jobnowchina.model;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class HomeMenuDecoration extends RecyclerView.ItemDecoration {

	private int space;

	public HomeMenuDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spanCount = getSpanCount(parent);
		int itemCount = parent.getAdapter().getItemCount();
		int childPosition = parent.getChildAdapterPosition(view);
		// Branch order matters: the fixed positions win, and last row is tested before last
		// column, so an item that is in both gets only a left gap. Position 0 leaves outRect as
		// passed in, and top is 0 in every other branch.
		if (childPosition == 0) {
			// 左上角的第一个特殊处理
		} else if (childPosition == 1) {
			// 第二个特殊处理
			outRect.set(0, 0, 0, space);
		} else if (childPosition == 6) {
			outRect.set(space, 0, space, space);
		} else if (childPosition == 7) {
			outRect.set(space, 0, 0, space);
		} else if (isLastRaw(parent, childPosition, spanCount, itemCount)) {
			// 如果是最后一行，则不需要底部间距
			outRect.set(space, 0, 0, 0);
		} else if (isLastColum(parent, childPosition, spanCount, itemCount)) {
			outRect.set(space, 0, space, space);
		} else {
			outRect.set(space, 0, 0, space);
		}
	}

	/**
	 * 获取列数
	 */
	private int getSpanCount(RecyclerView parent) {
		// Stays -1 for any other layout manager. Both helpers then return false, so such items get
		// the default left and bottom gap.
		int spanCount = -1;
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}
		return spanCount;
	}

	/**
	 * 是否是最后一列
	 */
	private boolean isLastColum(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			// With 4 spans, positions 3, 7 and 11 match.
			if ((pos + 1) % spanCount == 0)
			{
				return true;
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				if ((pos + 1) % spanCount == 0)
				{
					return true;
				}
			} else {
				// Rounds the count down to a multiple of spanCount, so items past the last full
				// group count as the last column.
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount)
					return true;
			}
		}
		return false;
	}

	/**
	 * 是否是最后一行
	 */
	private boolean isLastRaw(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			// Rounds down to a multiple of spanCount: 10 items and 4 spans give 8, so positions 8
			// and 9 form the last row.
			childCount = childCount - childCount % spanCount;
			if (pos >= childCount)
				return true;
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			// StaggeredGridLayoutManager 且纵向滚动
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount)
					return true;
			} else {
				// StaggeredGridLayoutManager 且横向滚动
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
