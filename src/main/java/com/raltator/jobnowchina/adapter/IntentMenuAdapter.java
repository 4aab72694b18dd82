/*
 * Fills view_intent_menu_item rows with a Tag's name and icon, reusing views through an
 * IntentMenuHolder stored as the view tag. Items come from BaseListAdapter and are cast to Tag.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.widget.URLImageView;

public class IntentMenuAdapter<T> extends BaseListAdapter<T> {

    public static class IntentMenuHolder {
        TextView title;
        URLImageView icon;
    }

    public IntentMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        IntentMenuHolder holder = null;

        if (view == null) {
            holder = new IntentMenuHolder();
            view = mInflater.inflate(R.layout.view_intent_menu_item, null);
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.icon = (URLImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (IntentMenuHolder) view.getTag();
        }

        Tag tag = (Tag) getItem(position);

        holder.title.setText(tag.name);
        // The icon is either a drawable resource id or an image URL
        try{
            // A value such as "12" is used as resource id 12. Non-numeric text, and also a null
            // icon, makes parseInt throw NumberFormatException, and the value goes to setUrlString
            // instead.
            int resId = Integer.parseInt(tag.icon);
            // A zero or negative id sets nothing, so the image view keeps what it already shows.
            if(resId > 0) {
                holder.icon.setImageResource(resId);
            }
        } catch (NumberFormatException ex) {
            holder.icon.setUrlString(tag.icon);
        }
        return view;
    }
}
