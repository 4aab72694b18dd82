/*
 * Renders a tree of LocationAddress nodes for picking cities and keeps a caller-supplied list of
 * selected leaves in step with each node's isSelected flag. Clicks on nodes with children fall
 * through to the base tree behaviour. Clicks on leaves toggle selection, then fix up siblings so
 * the "all" entry and specific cities exclude each other, mark the parent selected if any child
 * is, and refresh the tree manager. In single-select mode the previous selection and its parents
 * are cleared before the new leaf is added.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.ui.activity.common.CitySelectorActivity;
import com.raltator.jobnowchina.ui.widget.treeview.AbstractTreeViewAdapter;
import com.raltator.jobnowchina.ui.widget.treeview.TreeNodeInfo;
import com.raltator.jobnowchina.ui.widget.treeview.TreeStateManager;

import java.util.List;

/**
 * Tree adapter for selecting cities; leaf nodes can be selected and are
 * tracked in the given selection list.
 */
public class CitySelectTreeAdapter extends AbstractTreeViewAdapter<LocationAddress>
{
	/**
	 * When true, only one leaf stays selected and the "all" entry gets no special handling.
	 */
	public boolean singleSelect;
	/**
	 * Shared with the caller; this adapter adds and removes entries in place.
	 */
	private final List<LocationAddress> selected;

	public CitySelectTreeAdapter(CitySelectorActivity activity,
			List<LocationAddress> selected,
			final TreeStateManager<LocationAddress> treeStateManager,
			final int numberOfLevels)
	{
		super(activity, treeStateManager, numberOfLevels);
		this.selected = selected;
	}

	/**
	 * True only for the entry whose detail text equals the "all" filter string, and never in
	 * single-select mode.
	 */
	private boolean isAllFilter(String name)
	{
		String fName = App.getInstance().getString(R.string.home_filter_all);

		if (fName.equals(name))
			return !singleSelect;
		else
			return false;
	}

	private void updateSelection(boolean isSelected, LocationAddress info)
	{

		if (isSelected)
		{
			if (singleSelect)
			{
				// Clears both the leaf flag and its parent's flag for every previous selection
				// before the list is emptied, so only the new leaf stays marked.
				for (LocationAddress ad : selected)
				{
					LocationAddress parent = getManager().getParent(ad);
					parent.isSelected = false;
					ad.isSelected = false;
				}
				selected.clear();
			}
			selected.add(info);
		} else
		{
			for (LocationAddress ad : selected)
			{
				// Matches by address and detail values rather than by identity; only the first
				// match is removed, and the break ends the loop right after removal.
				if (ad.address.equals(info.address)
						&& ad.addressDetail.equals(info.addressDetail))
				{
					selected.remove(ad);
					break;
				}
			}
		}
	}

	@Override
	public View getNewChildView(final TreeNodeInfo<LocationAddress> treeNodeInfo)
	{
		final LinearLayout viewLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.demo_list_item, null);
		return fillView(viewLayout, treeNodeInfo);
	}

	public LinearLayout fillView(View view,
			final TreeNodeInfo<LocationAddress> treeNodeInfo)
	{
		final LinearLayout viewLayout = (LinearLayout) view;

		final TextView descriptionView = (TextView) viewLayout
				.findViewById(R.id.demo_list_item_description);
		descriptionView.setText(treeNodeInfo.getId().addressDetail);

		ImageView selectView = (ImageView) viewLayout
				.findViewById(R.id.demo_list_checkbox);
		selectView.setTag(treeNodeInfo.getId());
		// The check mark shows only for selected nodes; GONE makes it take no space.
		if (!treeNodeInfo.getId().isSelected)
		{
			selectView.setVisibility(View.GONE);
		} else
		{
			selectView.setVisibility(View.VISIBLE);
		}

		// The "all" entry keeps 16sp while other nodes shrink by 2sp per level, e.g. level 2 gives
		// 12sp.
		if (treeNodeInfo.getId().addressDetail.equals(App.getInstance().getString(
				R.string.home_filter_all)))
		{
			descriptionView.setTextSize(16f);
		} else
			descriptionView.setTextSize(16f - treeNodeInfo.getLevel() * 2);

		return viewLayout;
	}

	public void collapseAll()
	{
		// Passing null asks the manager to collapse from the root.
		getManager().collapseChildren(null);
	}

	@Override
	public void handleItemClick(View view, Object id)
	{
		LocationAddress address = (LocationAddress) id;
		TreeNodeInfo<LocationAddress> info = getManager().getNodeInfo(address);
		if (info.isWithChildren())
		{
			super.handleItemClick(view, id);
		} else
		{
			// Evaluated before the toggle; it depends only on the name and on singleSelect.
			boolean isAllName = isAllFilter(address.addressDetail);
			address.isSelected = !address.isSelected;
			updateSelection(address.isSelected, address);
			LocationAddress parent = getManager().getParent(info.getId());
			List<LocationAddress> children = getManager().getChildren(parent);
			boolean hasSelect = false;
			// Sets hasSelect if any sibling, the clicked leaf included, is now selected; when the
			// clicked leaf is the "all" entry, every other selected sibling is deselected and
			// dropped from the selection list.
			for (LocationAddress ad : children)
			{
				if (ad.isSelected)
				{
					hasSelect = true;
					if (isAllName && !isAllFilter(ad.addressDetail))
					{
						ad.isSelected = false;
						updateSelection(false, ad);
					}
				}
			}

			// Picking a specific city in multi-select mode clears the first child, which is
			// treated as the "all" entry; this runs whether the click selected or deselected the
			// leaf.
			if (!isAllName && !singleSelect && children.size() > 0)
			{
				LocationAddress all = children.get(0);
				all.isSelected = false;
				updateSelection(false, all);
			}
			// The parent's flag mirrors what the loop found, then refresh redraws the tree.
			parent.isSelected = hasSelect;
			getManager().refresh();
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View updateView(View view, TreeNodeInfo<LocationAddress> node)
	{
		return fillView(view, node);
	}
}
