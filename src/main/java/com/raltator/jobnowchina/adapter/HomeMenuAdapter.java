/*
 * Shows a list of HomeMenu entries as tiles in a RecyclerView laid out by a
 * StaggeredGridLayoutManager. onCreateViewHolder and onBindViewHolder hand off to createMenuHolder
 * and bindMenuItem. Those inflate view_home_menu_item and copy each menu's height, text, top icon
 * and background onto the tile. Taps go through HomeMenuClickListener, which reads
 * itemClickListener from this adapter, so the listener should be set before rows are bound.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.HomeMenu;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;

import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<HomeMenu> menus;

    /**
     * Keeps the label TextView so binding does not search the view tree on every bind.
     */
    class HomeMenuHolder extends RecyclerView.ViewHolder {
        TextView label;
        public HomeMenuHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.menu);
        }
    }

    /**
     * Package-visible so HomeMenuClickListener can call it; while it is null, tiles get no click
     * handler.
     */
    XRecyclerView.OnItemClickListener<HomeMenu> itemClickListener;

    public void setOnItemClickListener(
            XRecyclerView.OnItemClickListener<HomeMenu> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeMenuAdapter(Context context, List<HomeMenu> menus) {
        inflater = LayoutInflater.from(context);
        this.menus = menus;
    }

    @Override
    public int getItemCount() {
        // The list is used as given, so it must not be null; its size is the tile count.
        return menus.size();
    }

    public HomeMenuHolder createMenuHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_home_menu_item,
                parent, false);
        return new HomeMenuHolder(view);
    }

    public void bindMenuItem(HomeMenuHolder holder, final int position) {
        final HomeMenu menu = menus.get(position);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        ((StaggeredGridLayoutManager.LayoutParams) layoutParams).height = menu.height;
        holder.itemView.setLayoutParams(layoutParams);
        holder.label.setText(menu.text);
        // The icon goes in the top slot, above the text.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, menu.iconRes, 0, 0);
        holder.itemView.setBackgroundColor(menu.bgColorRes);

        // Checked at bind time, so a listener set after rows are bound reaches only rows bound
        // later.
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new HomeMenuClickListener(this, holder, menu));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMenuItem((HomeMenuHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMenuHolder(viewGroup, i);
    }
}
