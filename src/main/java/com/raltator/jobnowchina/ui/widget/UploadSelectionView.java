/*
 * Turns a grid of upload slots into a photo picker that reveals one empty slot after the filled
 * ones, up to a maximum count. init reads the styled attributes, sizes each slot, and creates all
 * maxSize UploadItemView children up front, with only the first one shown. Callers then fill or
 * refresh the slots, which switches children between VISIBLE and GONE. The row count that
 * measuring relies on is recomputed from the visible children only. Query methods read each
 * child's tag and visibility to report URLs, URIs, counts and upload state.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadSelectionView extends FrameLayout implements
		android.view.View.OnClickListener {

	/** 
	 * 一行显示的个数，此处默认为5
	 */
	private int perLineSize = 5;
	/** 
	 * 每个子控件的宽，此处设置为定制，默认宽度会根据perLineSize动态计算
	 */
	private int perWidth = 0;
	/** 
	 * 每个子控件的高，此处设置为定制，默认为与宽相同perHeight=perWidth
	 */
	private int perHeight = 0;
	/** 
	 * 每个子控件的间距，默认20
	 */
	private int divider = 20;

	/** 
	 * 当前的行数
	 */
	private int lineNumber = 1;

	// 最大数量
	private int maxSize;
	/** 
	 * 是否初始化完毕
	 */
	private boolean isReady;

	/** 以下是变量*/
	private List<UploadImg> uploadImgs;
	private int hintDrawable;
	
	private boolean isAvatar = false;
	
	public UploadSelectionView(Context context) {
		super(context);
		init(context, null);
	}

	public UploadSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public UploadSelectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Upload_attr);
		
		// The attributes are read by index into Upload_attr, so the order of those indices must
		// match the styleable declaration.
		isAvatar = a.getBoolean(2, false);
		divider = (int) a.getDimension(5, 20);
		perWidth = (int) a.getDimension(3, 0);
		perHeight = (int) a.getDimension(4, 0);
		maxSize = a.getInt(0, 9);
		perLineSize = a.getInt(1, 5);
		hintDrawable = a.getResourceId(6,
				R.drawable.icon_add_pic);
		// Avatar mode forces a single slot whatever the attribute says.
		if(isAvatar) maxSize = 1;
		
		int left = getPaddingLeft();
		// Without an explicit width, the screen width minus both paddings and the gaps is split
		// evenly. For example, a 1080 px screen, 20 px padding, 5 per line and a 20 px divider
		// give (1080 - 40 - 80) / 5 = 192.
		if (perWidth == 0) {
			perWidth = (DisplayUtils.getScreenSize(getContext())[0] - left * 2 - (perLineSize - 1) * divider)
					/ perLineSize;
		}

		uploadImgs = new ArrayList<UploadImg>();

		// All slots exist from the start; later calls only toggle visibility, so the child count
		// stays maxSize.
		addItem(true);
		for (int i = 1; i < maxSize; i++) {
			addItem(false);
		}

		// 获取实际的行数
		lineNumber=getLineNumber();
		
		// Every attribute has already been copied into fields, so the TypedArray can be released
		// here.
		a.recycle();
		
		// Set last so that refreshVisibleCount ignores calls made while the children are still
		// being built.
		isReady = true;
	}

	/**
	 * 设置每个Item的宽高
	 * 
	 * @param perWidth
	 * @param perHeight
	 */
	public void setPerSize(int perWidth, int perHeight) {
		this.perWidth = perWidth;
		this.perHeight = perHeight;
		// Children are rebuilt rather than resized, so any filled images and listeners on the old
		// children are discarded.
		removeAllViews();
		addItem(true);
		for (int i = 1; i < maxSize; i++) {
			addItem(false);
		}
		lineNumber = getLineNumber();
		requestLayout();
	}

	
	
	private int getLineNumber() {
		int i = getVisibleChildCount();
		// This is a ceiling division of the visible children by perLineSize. For example, 7
		// visible with 5 per line gives 2 rows, and 0 visible gives 0.
		return i%perLineSize==0?i/perLineSize:i/perLineSize+1;
	}

	// 获取可见的子控件个数
	private int getVisibleChildCount() {
		int count = 0;
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			if(getChildAt(i).getVisibility()==View.VISIBLE) count++;
		}
		return count;
	}
	
	// 刷新
	protected void refreshVisibleCount(int selectedCount) {
		// A layout is requested only when the row count actually changes. The selectedCount
		// argument plays no part.
		if (isReady) {
			int line = getLineNumber();
			if (lineNumber != line) {
				lineNumber = line;
				requestLayout();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// 测量Measure
		int width = 0; 
		int height = 0;
		// The width ignores the measure specs: one slot plus horizontal padding for an avatar,
		// otherwise the full screen width.
		if(isAvatar){
			width = this.perWidth+getPaddingLeft()+getPaddingRight();
		}else
		width = DisplayUtils.getScreenSize(getContext())[0];
		
		// When perHeight is set and there is at least one row, each row is perHeight tall.
		// Otherwise, 2 rows of 188 with divider 20 give 396 plus padding.
		if (lineNumber * perHeight > 0) {
			height = perHeight * lineNumber + (lineNumber - 1) * divider + getPaddingBottom()
					+ getPaddingBottom();
		} else {
			height = perWidth * lineNumber + (lineNumber - 1) * divider + getPaddingBottom()
					+ getPaddingBottom();
		}
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		boolean isFirst = true;
		// layout
		int top = 0;
		// GONE children are laid out too, by index. Each child is perWidth wide and perHeight tall
		// (a square when perHeight is unset), and the row advances at every column 0 after the
		// first child.
		int itemHeight = perHeight > 0 ? perHeight : perWidth;
		for (int i = 0, size = getChildCount(); i < size;) {
			View view = getChildAt(i);
			
			// For example, with 5 per line, child 7 has col 2 and lands on row 1.
			int col = i % perLineSize;
			int left = getPaddingLeft() + (perWidth + divider) * col;
			if(col==0&&!isFirst){
				top++;
			}
			int top_v = getPaddingTop() + (itemHeight + divider) * top;

			view.layout(left, top_v, left + perWidth, top_v + itemHeight);
			i++;
			isFirst = false;
		}

	}

	/**
	 * 添加一个item
	 */
	public void addItem(boolean isRequest) {
		final UploadItemView child = new UploadItemView(getContext());
		// The height falls back to perWidth, which keeps the slot square when perHeight is unset.
		addView(child, new ViewGroup.LayoutParams(perWidth, perHeight>0?perHeight:perWidth));
		child.setImageSrc(hintDrawable);
		child.setIsAvatar(isAvatar);
		
		if (!isRequest) {
			child.setVisibility(View.GONE);
		}else{
			child.setVisibility(View.VISIBLE);
		}
		
		if(childOnclickListener!=null){
			// A listener registered earlier is applied to slots added later as well.
			child.setOnClickListener(childOnclickListener);
		}

	}



	@Override
	public void onClick(View v) {
	}

	public void fillImages(List<UploadImg> images) {

		// For example, 3 images with maxSize 9 fill children 0 to 2, reveal child 3 as empty and
		// hide children 4 to 8. When the list is null, only child 0 is revealed.
		int visible = 0;
		if (images != null) {
			visible = images.size();
			if (visible > maxSize)
				visible = maxSize;
				
			for (int i = 0; i < visible; i++) {
				UploadImg img = images.get(i);
				((UploadItemView) getChildAt(i)).fill(img);
			}
		}

		// When room is left, the slot right after the last filled one is shown. Slots beyond it
		// are hidden.
		if (visible<maxSize) {
			((UploadItemView) getChildAt(visible)).resetVisible(null);
		}
		for (int i = visible + 1; i < getChildCount(); i++) {
			((UploadItemView) getChildAt(i)).resetGone();
		}
	}

	public void fillImage(UploadImg uploadImg) {
		if(uploadImg!=null){
			((UploadItemView) getChildAt(0)).fill(uploadImg);
		}
	}
	
	private OnClickListener childOnclickListener;
	
	public  void setChildOnclickListener(OnClickListener listener){
		// A null listener is ignored, so the previous listener stays in place.
		if(listener!=null){
			childOnclickListener = listener;
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				child.setOnClickListener(listener);
			}
		}
	}

	public List<String> getValidPhotoUrls() {
		int size = this.getChildCount();
		List<String> urls = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			View child = this.getChildAt(i);
			Object obj = child.getTag();
			if (obj != null && obj instanceof UploadImg) {
				UploadImg uploadImg = (UploadImg) obj;
				// A slot counts only if its tag is an UploadImg with status 1 and it is visible.
				// Its first path is the value taken.
				if (uploadImg.status == 1 && child.getVisibility()==VISIBLE) {
					urls.add(uploadImg.paths[0]);
				}
			}
		}

		return urls;
	}
	
	public List<String> getValidPhotoUris() {
		int size = this.getChildCount();
		List<String> uris = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			View child = this.getChildAt(i);
			Object obj = child.getTag();
			if (obj != null && obj instanceof UploadImg) {
				UploadImg uploadImg = (UploadImg) obj;
				if (uploadImg.status == 1 && child.getVisibility()==VISIBLE) {
					uris.add(uploadImg.uri);
				}
			}
		}

		return uris;
	}

	/**
	 * 已有的图片张数
	 * 
	 * @return
	 */
	public int getExistImageNumber() {
		int sum=0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child=getChildAt(i);
			// Any non-null tag counts here, not just an UploadImg.
			if(child.getTag()!=null) sum++;
		}
		return sum;
	}

	/**
	 * 还能上传多少张图片
	 * 
	 * @return
	 */
	public int getLeftNumber() {
		// This subtracts from the total number of slots, not from the number of visible ones.
		return getChildCount() - getExistImageNumber();
	}
	/**
	 * 是否是有效的Tag
	 * @param obj
	 * @return
	 */
	private boolean isUploadImgTag(Object obj){
		return obj != null && obj instanceof UploadImg;
	}

	public void refeshPhoto(){
		int size = getChildCount();
		int visibleCount = 0;
		for (int i = 0; i < size; i++) {
			View child = getChildAt(i);
			// Tagged children are assumed to sit at the front. For example, with 3 tagged out of
			// 9, child 3 is reset to visible and children 4 to 8 are hidden.
			if (isUploadImgTag(child.getTag())) {
				visibleCount++;
			}
		}
		if(visibleCount<size){
			((UploadItemView) getChildAt(visibleCount)).resetVisible(null);
		}
		// When every slot but the last is tagged, there is nothing after the revealed slot to
		// hide.
		if(visibleCount<size-1){
			for (int i = visibleCount+1; i < size; i++) {
				((UploadItemView) getChildAt(i)).resetGone();
			}
		}
	}
	
	// 图片是否全部上传完毕
	public boolean isAllUploaded() {
		
		int size = this.getChildCount();
		
		boolean isUploading = false;
		for (int i = 0; i < size; i++) {
			UploadItemView upload = (UploadItemView)getChildAt(i);
			
			// A visible progress bar on any slot marks an upload in progress. Every child is cast
			// to UploadItemView.
			if(upload.getProgressBar().getVisibility()==View.VISIBLE){
				isUploading = true;
				break;
			}
		}

		return !isUploading;
	}
}
