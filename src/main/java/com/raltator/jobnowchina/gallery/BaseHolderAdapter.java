/*
 * Shows a list through a view holder: getView builds a holder only when no recycled view is
 * offered, stores it as the row's tag, and recovers it from the tag later, so subclasses inflate
 * in createViewHolder and fill views in bindViewHolder on every call.
 */
package com.raltator.jobnowchina.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseHolderAdapter<VH extends BaseHolderAdapter.ViewHolder, T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so callers that change it see the change in getCount and
	 * getItem.
	 */
	public BaseHolderAdapter(Context context, List<T> data) {
		this.context = context;
		this.items = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh = null;
		if (convertView == null) {
			vh = createViewHolder(parent, position);
			// Tagging the root view with its holder is what lets the else branch recover it when
			// the view is recycled.
			vh.itemView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		bindViewHolder(vh, position);
		return vh.itemView;
	}

	public abstract void bindViewHolder(VH holder, int position);

	public abstract VH createViewHolder(ViewGroup parent, int viewType);

	public View inflateView(int res, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout params and the list view
		// attaches the row itself.
		return inflater.inflate(res, parent, false);
	}

	public static class ViewHolder {
		View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public List<T> getItems() {
		return items;
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}
}
