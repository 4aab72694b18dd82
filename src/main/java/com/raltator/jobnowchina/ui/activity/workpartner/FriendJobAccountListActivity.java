/*
 * Shows the work-account friends passed in the launching intent under "data", sorted by their
 * alpha character and grouped under pinned letter headers, with a side bar for jumping to a
 * letter. loadData builds the adapter rows once in onCreate and collects the letters that the
 * adapter and the side bar share. Tapping a friend posts to "/chat/chat" and opens ChatActivity
 * with the returned chat item. A long press leads through two dialogs to a "/friend/delete" post
 * that removes the row. Back sets result code 111 once any deletion has succeeded.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Friend;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.PinnedSectionListView;
import com.raltator.jobnowchina.ui.widget.SideBar;
import com.raltator.jobnowchina.ui.widget.URLImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FriendJobAccountListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{
	PinnedSectionListView mListView = null;
	PersonLibraryAdapter<Item> mAdapter = null;
	private ArrayList<Friend> accountFriendList = new ArrayList<Friend>();
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Set only after a server deletion succeeds; onBackPressed reads it to decide whether to
	 * return result code 111.
	 */
	boolean isChanged;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicaton_list);
		setTitle(R.string.work_account);
		accountFriendList = (ArrayList<Friend>) getIntent().getSerializableExtra(
				"data");
		
		sideBar = (SideBar) findViewById(R.id.loc_select_sideBar);
		mListView = (PinnedSectionListView) findViewById(R.id.loc_select_listview);
		mListView.setSelectionAfterHeaderView();
		mListView.setOnItemLongClickListener(this);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onTouchingLetterChanged(int position) {
				// position indexes the same letters array that loadData gave both the adapter and
				// the side bar, so the two arrays must stay identical.
				String letter = mAdapter.getLetters()[position];
				int position2 = mAdapter.getSectionPosition(letter);
				// getSectionPosition counts adapter rows only, so header views are added to turn
				// it into a list position.
				mListView.setSelection(mListView.getHeaderViewsCount() + position2);

			}
		});
		
		mAdapter = new PersonLibraryAdapter<Item>(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter indexes exclude header views, so their count is subtracted first; taps
				// on section rows do nothing.
				Item item = (Item) mAdapter.getItem(position-mListView.getHeaderViewsCount());
				if (item.isSection) {
					return;
				}
				chat(item);
			}
		});
		loadData();
	}
	
	final void chat(final Item item){
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("id", item.friend.getFriendId());
		http.putToBody("accountType", 1);
		http.post("/chat/chat", Resp.ChatResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse result) {
						hideLoading();
						if (result.success) {
							Resp.ChatResp response1 = (Resp.ChatResp) result;
							
							Intent intent = new Intent(FriendJobAccountListActivity.this,ChatActivity.class);
							// The avatar comes from the tapped row's Friend, not from the server
							// response.
							intent.putExtra("MessageListItem", response1.chatItem);
							intent.putExtra("avatar", item.friend.getAvatar());
							startActivity(intent);
						} else {
							toast(result.msg);
						}
					}
				});
	}

	void loadData(){
		try {
			// Sizing the array from the list lets toArray fill it in place.
			Friend[] friendArray = new Friend[accountFriendList == null ? 0 : accountFriendList
			                                       		.size()];
			friendArray = accountFriendList.toArray(friendArray);
			// Arrays.sort on objects is stable, so friends with the same alpha keep the order they
			// had in the intent's list.
			Arrays.sort(friendArray, new Comparator<Friend>() {
	
				@Override
				public int compare(Friend lhs, Friend rhs) {
					if (lhs.getAlpha() < rhs.getAlpha()) {
						return -1;
					} else if (lhs.getAlpha() == rhs.getAlpha()) {
						return 0;
					} else {
						return 1;
					}
				}
	
			});
	
			List<String> initials = new ArrayList<String>();
			int position = 0;
			// Starts at char 0, so the first friend opens a section unless its alpha is itself
			// char 0.
			char currentC = 0;
			for (Friend friend : friendArray) {
				char c = friend.getAlpha();
				if (currentC != c) {
					currentC = c;
					initials.add(String.valueOf(currentC).toUpperCase());
					// Example: alphas a, a, b give rows [A header, a1, a2, B header, b1] and
					// letters ["A", "B"]. A header's position is the number of friend rows before
					// it (0 for A, 2 for B), not its adapter index.
					Item item2 = new Item(friend);
					item2.isSection = true;
					item2.initial = String.valueOf(currentC).toUpperCase();
					item2.position = position;
					mAdapter.add(item2);
				}
				Item item = new Item(friend);
				mAdapter.add(item);
				position++;
			}
	
			String[] letters = new String[initials.size()];
			initials.toArray(letters);
			mAdapter.setLetters(letters);
			sideBar.setChars(letters);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any exception stops the build at that point; rows already added stay, and the
			// letters are not set.
			Logger.error("", e.getMessage());
		}
	}

	/**
	 * One list row. For a section row, friend is the first friend under that letter, and initial
	 * holds the upper-cased letter that section lookups match against.
	 */
	static class Item {
		Friend friend;
		public boolean checked;
		public Item(Friend friend) {
			this.friend = friend;
		}
		
		public Friend getFriend(){
			return friend;
		}

		public boolean isSection;
		public String initial;
		public int position;

		@Override
		public String toString() {
			// Section headers display this text, so they show the initial instead of a name.
			return isSection ? initial : friend.getName();
		}
	}

	class PersonLibraryAdapter<T> extends BaseListAdapter<T> implements
			PinnedSectionListView.PinnedSectionListAdapter {

		String[] mLetters;
		/**
		 * When true, friend cells show their checkbox; setEditing rebinds every visible row.
		 */
		boolean mEditing;

		public PersonLibraryAdapter(Context context) {
			super(context);
		}

		public void setLetters(String[] letters) {
			mLetters = letters;
		}

		public String[] getLetters() {
			return mLetters;
		}
		public void setEditing(boolean editing){
			this.mEditing = editing;
			notifyDataSetChanged();
		}
		
		public boolean getEditing(){
			return mEditing;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 1 is the header layout and type 0 the friend cell. With two view types, a
			// recycled convertView always has the layout of its own type.
			if (getItemViewType(position) == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext.get()).inflate(
							R.layout.city_heander_section, null);
				}

				TextView tv = (TextView) convertView
						.findViewById(R.id.category_name);
				tv.setText(getItem(position).toString());

			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext.get()).inflate(
							R.layout.view_person_library_cell, null);
				}

				TextView text = (TextView) convertView.findViewById(R.id.text);
				URLImageView head = (URLImageView) convertView.findViewById(R.id.avatar);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				// With the checkbox not clickable, a touch on it goes to the row's click listener
				// instead.
				checkBox.setClickable(false);
				// The margin is reset on every bind because recycled cells may come from the other
				// mode.
				if(mEditing){
					checkBox.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)checkBox.getLayoutParams());
					params.leftMargin = DisplayUtils.dip2px(15.0F);
					checkBox.requestLayout();
				}else{
					checkBox.setVisibility(View.INVISIBLE);
					ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)checkBox.getLayoutParams());
					params.leftMargin = -DisplayUtils.dip2px(15.0F);
					checkBox.requestLayout();
				}
				Item item = (Item) getItem(position);
				text.setText(item.getFriend().getName());
				head.setUrlString(item.getFriend().getAvatar());
				checkBox.setChecked(item.checked);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Item item = (Item) getItem(position);
			if (item.isSection) {
				return 1;
			}
			return 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only section headers stay pinned at the top while scrolling.
			return viewType == 1 ? true : false;
		}

		/**
		 * Walks every row, counting headers and friends alike, and returns the index of the header
		 * whose initial equals letter. With rows [A, a1, a2, B, b1], "B" gives 3; if no header
		 * matches, the total row count is returned.
		 */
		public int getSectionPosition(String letter) {
			int i = 0;
			for (Item item : (List<Item>) (List) getList()) {
				if (item.isSection) {
					if (item.initial.equals(letter)) {
						return i;
					}
				}
				i++;
			}
			return i;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Friend rows get the delete dialog with the header-adjusted index. Returning true in
		// every case consumes the long press, so no item click follows.
		Item item = (Item) mAdapter.getItem(position-mListView.getHeaderViewsCount());
		if (!item.isSection) {
			showDeleteDialog(position-mListView.getHeaderViewsCount());
		}
		return true;
	}
	
	/**
	 * position is an adapter index, carried unchanged into showConfirmDialog.
	 */
	private void showDeleteDialog(final int position){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				FriendJobAccountListActivity.this);
		alertDialog.setTitle("").setItems(
				new String[] { "删除" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showConfirmDialog(position);
							break;
						default:
							break;
						}
					}
				});
		alertDialog.show();
	}
	/**
	 * The left button only closes the dialog; the right button deletes the row found at the index
	 * captured at the long press.
	 */
	final void showConfirmDialog(final int position){
		final CommonDialog dialog = new CommonDialog(FriendJobAccountListActivity.this,R.style.CommonDialogStyle);
		dialog.show();
		dialog.setMessage(R.string.if_sure_delete);
		dialog.setLeft_Ocl(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRight_Ocl(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Item item = (Item) mAdapter.getItem(position);
				deleteFriend(item);
			}
		});
	}
	/**
	 * On success the Item is removed and the adapter reloaded. On failure only the loading view is
	 * hidden.
	 */
	final void deleteFriend(final Item item){
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(FriendJobAccountListActivity.this);
		http.putToBody("id", item.friend.getFriendId());
		http.post("/friend/delete", Resp.SimpleResp.class,
				new JSHttp.PostResponseListener() {
					@Override
					public void onPostResponse(JSHttp http,
							JSHttp.ApiResponse result) {
						hideLoading();
						if (result.success) {
							isChanged = true;
							mAdapter.remove(item);
							mAdapter.reload();
						}
					}
				});
	}
	
	@Override
    public void onLeftButtonPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
		new Intent().putExtra("data", (ArrayList<?>) mAdapter.getList());
		if(isChanged){
			setResult(111);
		}
    	super.onBackPressed();
    }
}
