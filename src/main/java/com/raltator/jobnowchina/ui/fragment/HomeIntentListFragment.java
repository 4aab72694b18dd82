/*
 * Lists the user's job intentions and lets the user reactivate or delete one. The list loads
 * lazily: lazyLoad calls load, and LoadIntentsListener writes the reply into mAdapter. Tapping a
 * row opens an action sheet and hands the choice to IntentOperClickListener. The active and delete
 * methods each show a loading indicator and post the item's id. Their replies go to
 * ActivateIntentListener or DeleteIntentListener, which call back into mAdapter, hideLoading and
 * toast on this fragment.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.IntentListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.MyIntent;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.DialogMenuItem;

import java.util.ArrayList;

public class HomeIntentListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;

    /**
     * Package-private so the reply listeners in this package can change and redraw the list.
     */
    IntentListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragnebt_home_intent_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mAdapter = new IntentListAdapter<MyIntent>(getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final MyIntent intent = (MyIntent) mAdapter.getItem(position);
        ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
        // Menu ids are 11 for reactivate and 22 for delete, and reactivate is offered only when
        // the intent is inactive. For example, an active intent gets a sheet with a single entry,
        // delete.
        if (!intent.isActive) {
            mMenuItems.add(new DialogMenuItem(11, "重新激活"));
        }
        mMenuItems.add(new DialogMenuItem(22, this.getString(R.string.delete)));
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), mMenuItems, null);
        dialog.titleTextSize_SP(14.5f).isTitleShow(false).show();
        // Set after show(). The listener holds the dialog, the menu list and the tapped intent so
        // it can act on whichever entry is picked.
        dialog.setOnOperItemClickL(new IntentOperClickListener(this,dialog,mMenuItems,intent));
    }

    final void delete(final MyIntent intent) {
        showLoading(getString(R.string.loading));

        JSHttp http = new JSHttp();
        http.putToBody("id", intent.id);
        http.post("/person/personalIntentionDelete",
                Resp.MyIntentListResp.class,
                new DeleteIntentListener(this,intent)
        );
    }




    final void active(final MyIntent intent) {
        showLoading(this.getString(R.string.loading));
        final JSHttp http = new JSHttp();
        http.putToBody("id", intent.id);
        http.post("/person/personalIntentionActivation",
                Resp.SimpleResp.class,
                new ActivateIntentListener(this,intent));
    }


    /**
     * Unlike delete and active, this shows no loading indicator, and its reply listener never
     * calls hideLoading.
     */
    private void load() {
        new JSHttp()
                .post(
                        "/person/personalIntentionListQuery",
                        Resp.MyIntentListResp.class,
                        new LoadIntentsListener(this));
    }
}
