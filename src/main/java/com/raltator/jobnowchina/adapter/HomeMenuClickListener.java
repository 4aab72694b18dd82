/*
 * Passes a tap on a home menu tile to the adapter's itemClickListener, with the tapped menu and
 * the holder's current layout position.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

import com.raltator.jobnowchina.model.HomeMenu;

class HomeMenuClickListener implements View.OnClickListener {
    final HomeMenuAdapter adapter;
    final HomeMenuAdapter.HomeMenuHolder holder;
    final HomeMenu menu;

    HomeMenuClickListener(HomeMenuAdapter homeMenuAdapter, HomeMenuAdapter.HomeMenuHolder holder2, HomeMenu menu2) {
        adapter = homeMenuAdapter;
        holder = holder2;
        menu = menu2;
    }

    public void onClick(View v) {
        // The position is read when the tap happens, not at bind time, so it matches the layout as
        // it is then.
        int pos = holder.getLayoutPosition();
        adapter.itemClickListener.onItemClick(menu, pos);
    }
}
