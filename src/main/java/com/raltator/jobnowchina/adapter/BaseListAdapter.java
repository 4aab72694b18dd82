/*
 * Backs an Android list view with an in-memory list of items of any type. It gives the subclasses
 * in this package shared storage, an inflater, helpers for resource strings, and public flags for
 * editing and paging. The add, remove and clear methods only change the list, so callers must call
 * reload to make the list view redraw; reverse calls it itself. The context is held weakly, so
 * string lookups and the default row view need that context to still be alive.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter
{
	/**
	 * Held weakly so the adapter does not keep its activity alive; every get() here assumes the
	 * context is still reachable.
	 */
	protected WeakReference<Context> mContext;

	protected List<T> mList;

	protected LayoutInflater mInflater;
	
	protected int mColorNormal;
	protected int mColorHighlight;
	public boolean isEditing = false;
	/**
	 * Page counter starting at 1; nothing in this class advances it.
	 */
	public int page = 1;
	public BaseListAdapter(Context context)
	{
		mContext = new WeakReference<Context>(context);
		mList = new ArrayList<T>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mColorNormal = context.getResources().getColor(R.color.white);
		mColorHighlight = context.getResources().getColor(R.color.item_highlight);
	}

	public List<T> getList()
	{
		return mList;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position itself is the id, so ids shift when items are inserted, removed or
		// reversed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The default row is a single text view, and the cast to String below means this base
		// version only works when T is String; the subclasses here override it.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext.get()).inflate(
					android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText((String) getItem(position));
		return convertView;
	}

	public void add(T item)
	{
		mList.add(item);
	}

	public void add(int index, T item)
	{
		mList.add(index, item);
	}

	public void remove(T item)
	{
		mList.remove(item);
	}

	public void add(List<T> list)
	{
		mList.addAll(list);
	}

	public void add(int index, List<T> list)
	{
		mList.addAll(index, list);
	}
	
	public void removeAll()
	{
		mList.clear();
	}
	
	protected String getString(int resId)
	{
		return mContext.get().getString(resId);
	}
	
	protected String getString(int resId, Object... args)
	{
		return mContext.get().getString(resId, args);
	}

	/**
	 * Only notifies observers; the mutating methods above rely on callers invoking this to refresh
	 * the view.
	 */
	public void reload()
	{
		this.notifyDataSetChanged();
	}
	
	public void reverse()
	{
		Collections.reverse(mList);
		reload();
	}
}
