/*
 * Bottom sheet listing the current user's job intents under a title and the user's avatar.
 * dataSource supplies the title and list, and onCreateView hands the list to the adapter, so
 * dataSource needs to be called before the view is built. A long press on a row closes the sheet
 * and reports that intent to the listener as a delete request. An empty list shows a centred
 * placeholder text.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.JobIntentAdapter;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.Logger;

import java.util.List;

/**
 * 我的发布
 *
 */
public class MyIntentDialog extends BottomBaseDialog {

    private Context context;

    private View view;

    private int status = 0;

    private ListView display;

    JobIntentAdapter adapter = null;

    List<JobIntent> jobs;

    HomeDialogOptionListener listener;
    
    String title;
    
    private URLImageView avater;
    
    public MyIntentDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.view_job_intent, null, false);
        avater = (URLImageView) view.findViewById(R.id.img_job_intent_avater);
        display = (ListView) view.findViewById(R.id.listview_job_intent);
        // The adapter gets the jobs reference held at this moment; a later dataSource call only
        // replaces the field, not the adapter's list.
        adapter = new JobIntentAdapter(context, jobs);
        display.setAdapter(adapter);
        display.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JobIntent job = (JobIntent) adapter.getItem(position);
                Logger.debug("", job.content);
                // The sheet is dismissed before the listener runs, so the listener receives the
                // item with the sheet already closed.
                dismiss();
                if (listener != null) {
                    listener.onPostResponse(true, "", "delIntent", job);
                }
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
        setEmptyView(display);
        return view;
    }

    @Override
    protected void animateEnd() {
        // nothing
    }

    @Override
    public void setUiBeforShow() {
        ((TextView) view.findViewById(R.id.txt_job_intent)).setText(title);
        avater.setUrlString(User.getUser().avatar);
    }

    @Override
    public void init() {
        // Sizes the sheet with a 0.6 scale passed to heightScale.
        heightScale(0.6f);
    }

    /**
     * Adds a hidden TextView to the list's parent and registers it as the list's empty view, so
     * ListView shows it only while the adapter has no rows. The list must already sit inside a
     * ViewGroup for the cast to hold.
     */
    private void setEmptyView(ListView listview) {
        TextView emptyView = new TextView(context);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        emptyView.setText("暂无数据!");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setTextColor(context.getResources().getColor(R.color.common_text_color));
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listview.getParent()).addView(emptyView);
        listview.setEmptyView(emptyView);
    }

    /**
     * Only stores the values; the title and avatar are applied in setUiBeforShow.
     */
    public void dataSource(String tiltle,List<JobIntent> jobIntents) {
        this.jobs = jobIntents;
        this.title = tiltle;
    }
    public void setListener(HomeDialogOptionListener listener){
        this.listener = listener;
    }

}
