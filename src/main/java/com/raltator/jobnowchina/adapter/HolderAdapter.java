/*
 * Template adapter: a subclass names a layout and builds a ViewHolder for it. getView inflates
 * that layout only for new rows, tags the holder onto the row, and calls bind on every display.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 数据操作抽象类，参数指定为当前数据类型
 * */
public abstract class HolderAdapter<T> extends BaseListAdapter<T>{

	public HolderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> holder;
		if(convertView == null){
			convertView = mInflater.inflate(getLayoutId(), null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			// Relies on every row carrying the holder made by createViewHolder; the unchecked cast
			// trusts this.
			holder = (ViewHolder<T>) convertView.getTag();
		}
		
		try {
			holder.bind(getItem(position), position);
		} catch (Exception e) {
			// Errors in a subclass's bind are printed, and the partly bound row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}
	
	protected abstract  int getLayoutId();
	protected abstract ViewHolder<T> createViewHolder(View view);
	
	/**
	 * 子类实现生成实际需要传入的参数<T>ViewHolder<T>
	 * */
	protected static abstract class ViewHolder<T> {
		protected View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public abstract void bind(T item, int position);
	}

}
