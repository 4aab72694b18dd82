/*
 * Fills view_intent_list_item rows for a list adapter whose items are MyIntent objects, using the
 * inflater and getItem from BaseListAdapter. A new row looks up its views once and stores them in
 * an IntentListHolder kept as the view tag; a reused row reads that holder back. Each bind puts
 * job types and advantages into flow layouts, shows up to three addresses and formats the intent
 * time. Inactive intents are greyed out and masked.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.MyIntent;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.util.AppUtils;

public class IntentListAdapter<T> extends BaseListAdapter<T> {

    public static class IntentListHolder {
        View content;
        View mask;
        FlowLayout jobTypes;
        /**
         * Fixed at three slots, matching the three address blocks in the layout.
         */
        TextView[] addressTexts = new TextView[3];
        View[] addressBlocks = new View[3];
        TextView time;
        FlowLayout advantages;
    }

    public IntentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        IntentListHolder holder = null;
        if (view == null) {
            holder = new IntentListHolder();
            view = mInflater.inflate(R.layout.view_intent_list_item, null);
            holder.addressTexts[0] = (TextView) view.findViewById(R.id.address1);
            holder.addressTexts[1] = (TextView) view.findViewById(R.id.address2);
            holder.addressTexts[2] = (TextView) view.findViewById(R.id.address3);
            holder.addressBlocks[0] = view.findViewById(R.id.dizhi_1);
            holder.addressBlocks[1] = view.findViewById(R.id.dizhi_2);
            holder.addressBlocks[2] = view.findViewById(R.id.dizhi_3);
            holder.content = view.findViewById(R.id.content);
            holder.mask = view.findViewById(R.id.mask);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.jobTypes = (FlowLayout) view.findViewById(R.id.hangye);
            holder.advantages = (FlowLayout) view.findViewById(R.id.youshi);
            view.setTag(holder);
        } else {
            holder = (IntentListHolder) view.getTag();
        }

        // The cast assumes every item is a MyIntent, whatever T is.
        MyIntent mi = (MyIntent) getItem(position);
        holder.jobTypes.addDisplayAll(mi.jobTypes, 0);
        holder.advantages.addDisplayAll(mi.myAdvantage, 0);


        int addressNum = mi.intentAddress.size();
        // All blocks are hidden first because a reused row may still show addresses from an
        // earlier item.
        holder.addressBlocks[0].setVisibility(View.GONE);
        holder.addressBlocks[1].setVisibility(View.GONE);
        holder.addressBlocks[2].setVisibility(View.GONE);

        // At most three addresses are shown
        addressNum = Math.min(addressNum, 3);
        // With five addresses only blocks 0 to 2 are shown; with one address, only block 0.
        for (int j = 0; j < addressNum; ++j) {
            holder.addressBlocks[j].setVisibility(View.VISIBLE);
            holder.addressTexts[j].setText(mi.intentAddress.get(j).address);
        }
        holder.time.setText(AppUtils.formatTime(mi.intentTime, "MM-dd HH:mm"));

        // Inactive intents get grayscale content and a visible mask; active ones reset both, which
        // reused rows need.
        AppUtils.setGrayscale(holder.content, !mi.isActive);

        if (mi.isActive) {
            holder.mask.setVisibility(View.GONE);
        } else {
            holder.mask.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
