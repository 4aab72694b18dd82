/*
 * Turns a tap on a HomeOpFragment grid tag into an activity launch chosen by the fragment's
 * appType. Persons (appType 0) go to HomeIntentAddAddressActivity with the tag under "tag". Others
 * go to PostNetPartTimeJobActivity for tag id 10001, or to PostQuickJobActivity for any other id
 * such as 10002, with the tag under "parentTag".
 */
package com.raltator.jobnowchina.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.Home.HomeIntentAddAddressActivity;
import com.raltator.jobnowchina.ui.activity.job.PostNetPartTimeJobActivity;
import com.raltator.jobnowchina.ui.activity.job.PostQuickJobActivity;

class MenuItemClickListener  implements AdapterView.OnItemClickListener{

    final HomeOpFragment fragment;

    MenuItemClickListener(final HomeOpFragment fragment){
        this.fragment =fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent i;
        if (fragment.appType == 0) {
            i = new Intent(fragment.getActivity(),
                    HomeIntentAddAddressActivity.class);

            // The tag travels as an intent extra, so Tag must be Serializable or Parcelable for
            // putExtra to accept it.
            Tag tag = (Tag) fragment.adapter.getItem(position);
            i.putExtra("tag",tag);

        } else {
            Tag tag = (Tag) fragment.adapter.getItem(position);
            if(10001==tag.id){
                i=   new   Intent(fragment.getActivity(),
                        PostNetPartTimeJobActivity.class);
            }else {
                i = new Intent(fragment.getActivity(),
                        PostQuickJobActivity.class);
            }
            i.putExtra("parentTag", tag);
        }
        fragment.startActivity(i);
    }
}
