/*
 * Shows a full-screen popup listing saved search terms for one key, with a search field and a
 * clear control, and reports the chosen or typed term to a callback. The constructor stores the
 * key before init, because init wires listeners that read it and loads the list from the database
 * right away. The callback is taken from the context only when that context implements
 * ValueCallback. Submitting a non-empty search saves it under the key, tapping a row returns its
 * text, and the clear control deletes every saved row for the key.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.model.SimpleSearchItem;
import com.raltator.jobnowchina.ui.activity.common.ValueCallback;

import java.util.List;

public class HistoryPopwindow extends PopupWindow implements AdapterView.OnItemClickListener {

	public HistoryPopwindow(Context context, String key){
		super(context);
		// With any other context the callback stays null: the search action then only saves and
		// dismisses, and row taps do nothing.
		if (context instanceof ValueCallback) {
			callback = (ValueCallback<String>) context;
		} 
		this.key = key;
		init();
	}
	
	Context context;
	ListView listView;
	View footerView;
	SimpleAdapter adapter;
	List<SimpleSearchItem> historyList;
	ValueCallback<String> callback;
	String keyWord;
	public String key;
	EditText mSearch;
	View searchView;
	View view;
	
	
	private void init() {
		setInputMethodMode(INPUT_METHOD_NEEDED);// 设置要求popwindow可以获取焦点，不设置的话不能进行键盘相关操作 
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setBackgroundDrawable(null);
		setAnimationStyle(0);
		
		// Inflated with the application instance rather than the given context.
		View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.popwindow_history, null);
		listView = (ListView) view.findViewById(R.id.ListView);
		searchView = view.findViewById(R.id.search_view);
		mSearch = (EditText) view.findViewById(R.id.search);
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = mSearch.getText().toString();
					// Empty text is not saved, but the popup still closes and the callback still
					// receives the empty string.
					if (!TextUtils.isEmpty(text)) {
						DB.saveItem(new SimpleSearchItem(text,key));
					}
					dismiss();
					if (callback!= null) {
						callback.onDone(text);
					}
					handled = true;
				}
				return handled;
			}
		});
		listView.setOnItemClickListener(this);

		footerView = view.findViewById(R.id.clear);
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Deletes the rows for the current key, then empties the adapter and reloads it.
				DB.deleteAllWithCondition(SimpleSearchItem.class, " key = ? " ,key);
				adapter.removeAll();
				adapter.reload();
			}
		});
		
		// Any tap that reaches the root view closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The history is queried only here, at construction.
		findHistory();
		setFocusable(true);
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if (callback!= null) {
			// A row tap closes the popup only when a callback is set.
			callback.onDone(this.adapter.getItem(position).getText());
			dismiss();
		}
	}
	
	
	class SimpleAdapter extends BaseListAdapter<SimpleSearchItem> {

		public SimpleAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The holder caches the two child views so that a recycled row is rebound without new
			// lookups. Any exception while binding is printed and the row is returned as it is.
			ViewHolder holder = null;
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.adapter_search_history, null);
				holder.title = (TextView) v.findViewById(R.id.tv_title);
				holder.lineMargin = v.findViewById(R.id.view_line_margin);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			try {
				SimpleSearchItem item = (SimpleSearchItem) getItem(position);
				holder.title.setText(item.getText());
				holder.lineMargin.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		public class ViewHolder {
			TextView title;
			View lineMargin;
		}
	}
	
	private void findHistory(){
		// Filters on the key column, with key as the single bound argument.
		historyList = DB.findAllWithWhere(SimpleSearchItem.class," key = ? " ,key);
		adapter = new SimpleAdapter(App.getInstance());
		adapter.add(historyList);
		listView.setAdapter(adapter);
	}
	
	public void setSearchViewVisible(boolean isVisible)
	{
		searchView.setVisibility(isVisible? View.VISIBLE: View.GONE);
		mSearch.requestFocus();
	}
	
}
