/*
 * Full-screen search dialog with a text field, a search button, a close button and a list of past
 * keywords stored in the local database. setUiBeforShow wires the views and fills the list with
 * history. Typing updates keyWord, and clearing the field reloads the history. A search, by button
 * or by tapping a past keyword, saves that keyword, closes the dialog and hands it to
 * SearchResultListenter. The footer row deletes the whole history.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.model.SearchHistory;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.util.Logger;

import java.util.List;

public class SearchDialog extends BaseDialog implements Handler.Callback, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    View view;

    ImageButton actionButton1;

    /**
     * Latest text of the search field, refreshed on every edit by afterTextChanged.
     */
    String keyWord;

    EditText mSearch;

    Context context;

    ListView listView;

    SimpleAdapter adapter;

    View headerView;

    LinearLayout footerView;
    /**
     * Rows last read from the database by setUpHistory.
     */
    List<SearchHistory> historyList;

    private SearchResultListenter listenter = null;

    /**
     * 传递过来关键字的回调
     */
    public interface SearchResultListenter {
        public void OnSearchResult(String searchKey);
    }

    public SearchDialog(Context context, SearchResultListenter listenter) {
        // Chains to the one-argument constructor, then stores the listener. Without a listener,
        // searches are saved but never reported and the dialog stays open.
        this(context);
        this.listenter = listenter;
    }

    public SearchDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_search, null, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Touches on ll_control_height are consumed by returning true, so they go no further.
        ll_control_height.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        actionButton1 = (ImageButton) findViewById(R.id.actionButton1);
        actionButton1.setOnClickListener(this);
        findViewById(R.id.actionButton0).setOnClickListener(this);
        mSearch = (EditText) findViewById(R.id.tv_search);
        // The hint depends on whether the user is a company. It also serves as the toast text for
        // an empty search.
        if (User.getUser().isCompnay()) {
            mSearch.setHint(context.getString(R.string.cm_home_search_hint));
        } else {
            mSearch.setHint(context.getString(R.string.home_search_hint));
        }

        mSearch.addTextChangedListener(this);

        listView = (ListView) findViewById(R.id.ListView);
        adapter = new SimpleAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // History is loaded last, once the adapter is attached to the list.
        setUpHistory();
    }

    final void setUpHistory() {
        // show history keys
        historyList = DB.findAllWithWhere(SearchHistory.class);
        // With no history, the adapter is emptied and no header or footer is added.
        if (historyList == null || historyList.size() == 0) {
            adapter.removeAll();
            adapter.reload();
            return;
        }
        adapter.removeAll();
        adapter.add(historyList);
        adapter.reload();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // drop the header of an earlier call so it is not shown twice
        if (headerView != null)
            listView.removeHeaderView(headerView);
        // The header reuses the history row layout, with its own title and a visible line.
        headerView = inflater.inflate(R.layout.adapter_search_history, null);
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(context.getString(R.string.history_type_txt));
        tv_title.setTextColor(context.getResources().getColor(R.color.default_title_txt));
        headerView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        // An empty click listener makes the header handle its own taps, so tapping it starts no
        // search.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        listView.addHeaderView(headerView);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // same for the footer
        if (footerView != null)
            listView.removeFooterView(footerView);
        footerView = (LinearLayout) inflater.inflate(R.layout.adapter_search_history, null);
        ((TextView) footerView.findViewById(R.id.tv_title)).setText(context.getString(R.string.history_clear_txt));
        footerView.setBackgroundColor(0xfbfbfb);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // Clearing removes every stored keyword, then both extra rows and all adapter rows,
        // leaving an empty list.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clear history
                DB.deleteAllWithCondition(SearchHistory.class);
                if (footerView != null)
                    listView.removeFooterView(footerView);
                if (headerView != null)
                    listView.removeHeaderView(headerView);
                adapter.removeAll();
                adapter.reload();
            }
        });
        listView.addFooterView(footerView);
    }

    @Override
    public void init() {
        // After heightScale, the width is forced to match the parent and the height to maxHeight
        // from the base class.
        heightScale(1.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) maxHeight;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.search_bg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // actionButton1 closes the dialog without searching.
            case R.id.actionButton1:
                dismiss();
                break;
            case R.id.actionButton0:
                // An empty keyword shows the field's hint as a toast instead of searching.
                if (TextUtils.isEmpty(keyWord)) {
                    Toast.makeText(context, mSearch.getHint().toString(), 0).show();
                } else {
                    SearchHistory history = new SearchHistory(keyWord);
                    DB.saveItem(history);
                    if (listenter != null) {
                        // The dialog is closed before the listener runs, so the listener sees it
                        // already dismissed.
                        dismiss();
                        listenter.OnSearchResult(history.getTitle());
                    }
                }
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        keyWord = s.toString();
        // actionButton1 is enabled only while the field holds text.
        actionButton1.setEnabled(s.length() > 0);
        // Emptying the field brings the history list back.
        if (TextUtils.isEmpty(keyWord)) {
            setUpHistory();
        }
    }

    private void load() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 100);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null)
            return;
        // Subtracts the header rows so the index matches the adapter: with one header, list
        // position 1 reads history item 0.
        SearchHistory history = adapter.getItem(position - listView.getHeaderViewsCount());
        // The tapped keyword is saved again before it is reported.
        DB.saveItem(history);
        if (listenter != null) {
            dismiss();
            listenter.OnSearchResult(history.getTitle());
        }
    }

    /**
     * Binds each SearchHistory to one history row, showing its title and the margin line.
     */
    class SimpleAdapter extends BaseListAdapter<SearchHistory> {

        public SimpleAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Logger.debug("", "position=" + position);

            ViewHolder holder = null;
            // New rows are inflated once and keep their child views in a ViewHolder tag; recycled
            // rows reuse that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_search_history, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.lineMargin = convertView.findViewById(R.id.view_line_margin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A binding error is printed, and the row is still returned.
            try {

                SearchHistory history = (SearchHistory) getItem(position);
                holder.title.setText(history.getTitle());
                holder.lineMargin.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class ViewHolder {

            View lineMargin;

            TextView title;

        }
    }
}
