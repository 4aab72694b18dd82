/*
 * Shows the user's accepted friends as an alphabetical list with pinned letter headers and a side
 * index bar, under a header row that summarises pending friend requests. The screen first fills
 * from locally stored Friend records and then posts to /friend/list, replacing the rows, the
 * in-memory lists and the stored records with the server's answer. Records are split into three
 * lists: accepted friends (listed), new friend requests (summarised and handed to another screen),
 * and job accounts. Tapping a contact opens its detail screen, and a long press leads through two
 * dialogs to a server delete that removes the row only on success. A stored preference keeps the
 * new-request marker visible across launches until the header row is tapped.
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
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Friend;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.PinnedSectionListView;
import com.raltator.jobnowchina.ui.widget.SideBar;
import com.raltator.jobnowchina.ui.widget.URLImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CommunicationListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // On a restore the fragment manager brings back the existing fragment, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState != null) return;
        CommunicationListFragment f = new CommunicationListFragment();
        Bundle extras = new Bundle();
        // The caller's "isSelect" flag is copied into the fragment's arguments, defaulting to
        // false when the intent lacks it.
        extras.putBoolean("isSelect", getIntent().getBooleanExtra("isSelect", false));
        f.setArguments(extras);
        addFragment(android.R.id.content, f);
    }

    public static class CommunicationListFragment extends ActivityFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        TextView msg;
        View mask;
        PinnedSectionListView mListView = null;
        PersonLibraryAdapter<Item> mAdapter = null;
        /**
         * The three lists are filled first from the database and later replaced wholesale by the
         * server response; only friendList becomes list rows.
         */
        ArrayList<Friend> newFriendList = new ArrayList<Friend>();
        ArrayList<Friend> jobAccountList = new ArrayList<Friend>();
        ArrayList<Friend> friendList = new ArrayList<Friend>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // initView looks up widgets with findViewById, so it runs only after
            // super.onCreateView has produced the view.
            initView();
            return view;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_communicaton_list;
        }

        /**
         * The side index shows one character per section, and the dialog TextView is handed to it
         * to display the touched letter.
         */
        private SideBar sideBar;
        private TextView dialog;

        private void initView() {
            sideBar = (SideBar) findViewById(R.id.loc_select_sideBar);
            mListView = (PinnedSectionListView) findViewById(R.id.loc_select_listview);
            View headerView = View.inflate(getActivity(), R.layout.view_communication_header, null);
            msg = (TextView) headerView.findViewById(R.id.msg);
            mask = headerView.findViewById(R.id.mask);
            // The job-account entry in the header is hidden here, so only the new-friend entry
            // gets a click listener.
            headerView.findViewById(R.id.job_account_view).setVisibility(View.GONE);
            headerView.findViewById(R.id.new_friend_view).setOnClickListener(this);
            mListView.addHeaderView(headerView);
            mListView.setSelectionAfterHeaderView();
            mListView.setOnItemLongClickListener(this);
            dialog = (TextView) findViewById(R.id.dialog);
            sideBar.setTextView(dialog);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onTouchingLetterChanged(int pos) {
                    // The bar's index is turned into a letter and then into an adapter index, and
                    // the header count is added because list positions include the header. With
                    // friends Ann, Amy and Bob the rows are [A, Ann, Amy, B, Bob], so touching B
                    // gives index 3 and selects list position 4 with one header.
                    String letter = mAdapter.getLetters()[pos];
                    int position = mAdapter.getSectionPosition(letter);
                    mListView.setSelection(position + mListView.getHeaderViewsCount());
                }
            });
            // The adapter must exist before loadFromDb and loadData, because initData adds rows to
            // it and the sidebar listener reads its letters.
            mAdapter = new PersonLibraryAdapter<Item>(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            loadFromDb();
            loadData();
        }

        /**
         * Sorts stored records by type and status: type 1 with status 2 are accepted friends, type
         * 1 with any other status are requests, and every other type is a job account. Any
         * exception, including from the database call, is only logged, so the screen then waits
         * for the network load.
         */
        private void loadFromDb() {
            try {
                List<Friend> list = DB.findAllWithWhere(Friend.class);
                for (Friend friend : list) {
                    if (friend.getType() == 1) {
                        if (friend.getStatus() == 2) {
                            friendList.add(friend);
                        } else {
                            newFriendList.add(friend);
                        }
                    } else {
                        jobAccountList.add(friend);
                    }
                }
                if (newFriendList.size() > 0) {
                    newFriendList.get(0).getName();
                    msg.setVisibility(View.VISIBLE);
                    // Status 1 and other request statuses use different summary strings, both
                    // formatted with the first request's name.
                    if (newFriendList.get(0).getStatus() == 1) {
                        msg.setText(getString(R.string.new_friend_apply_2, newFriendList.get(0).getName()));
                    } else {
                        msg.setText(getString(R.string.new_friend_apply, newFriendList.get(0).getName()));
                    }
                    // The marker follows the saved flag, so it shows only if a server load set it
                    // and the header row has not been tapped since.
                    mask.setVisibility(PreferenceUtil.getBoolean("hasNewFriend", false) ? View.VISIBLE : View.GONE);
                }
                initData();
            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }
        }

        void loadData() {
            JSHttp http = new JSHttp(getActivity());
            http.post("/friend/list", Resp.FriendListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse ar) {
                    if (ar.success) {
                        try {
                            Resp.FriendListResp response = (Resp.FriendListResp) ar;
                            // Rows built from cached data are cleared first, otherwise initData
                            // would append the server's friends after the cached ones and
                            // duplicate every contact.
                            mAdapter.removeAll();
                            jobAccountList = (ArrayList<Friend>) response.jobAccountList;
                            friendList = (ArrayList<Friend>) response.friendList;
                            newFriendList = (ArrayList<Friend>) response.newFriendList;
                            if (response.newFriendList.size() > 0) {
                                msg.setVisibility(View.VISIBLE);
                                // Any non-empty request list from the server turns the marker on
                                // and persists it through the flag, which only the header tap
                                // clears.
                                mask.setVisibility(View.VISIBLE);
                                Friend f = newFriendList.get(0);
                                if (f.getStatus() == 1) {
                                    msg.setText(getString(R.string.new_friend_apply_2, f.getName()));
                                } else {
                                    msg.setText(getString(R.string.new_friend_apply, f.getName()));
                                }
                                PreferenceUtil.putBoolean("hasNewFriend", true);
                            }
                            // The rows are rebuilt before the database is rewritten, so a failing
                            // database call is logged after the screen already shows the server's
                            // data.
                            initData();
                            // The two deletes together remove type 2 records and all type 1
                            // records, accepted or pending, so the three saves that follow replace
                            // rather than add to them.
                            DB.deleteAllWithCondition(Friend.class, " type = ? or ( type = ? and status = ?)", "2", "1", "2");
                            DB.deleteAllWithCondition(Friend.class, " type = ? and status != ?", "1", "2");
                            DB.saveAll(response.newFriendList);
                            DB.saveAll(jobAccountList);
                            DB.saveAll(friendList);
                        } catch (Exception e) {
                            Logger.error("", e.getMessage());
                        }
                    }
                }
            });
        }

        /**
         * Turns friendList into adapter rows: friends are sorted by their alpha character, and a
         * section row is inserted before the first friend of each new character. It also publishes
         * the uppercase letters, in order and without repeats, to the adapter and the sidebar.
         * Rows are appended, so callers clear the adapter first when rebuilding.
         */
        final void initData() {
            Friend[] persons = new Friend[friendList == null ? 0 : friendList.size()];
            // toArray fills persons, which has exactly the list's size, and returns it, so the
            // sort orders persons itself; the comparator subtracts the two chars, giving ascending
            // character order.
            Arrays.sort(friendList.toArray(persons), new Comparator<Friend>() {
                @Override
                public int compare(Friend person1, Friend person2) {
                    return person1.getAlpha() - person2.getAlpha();
                }
            });
            // Zero as the starting letter ensures the first friend always opens a section.
            char currentLetter = 0;
            int currentLetterPosition = 0;
            List<String> letters = new ArrayList<String>();
            for (Friend p : persons) {
                char firstLetter = p.getAlpha();
                if (currentLetter != firstLetter) {
                    String str = String.valueOf(firstLetter).toUpperCase();
                    letters.add(str);
                    currentLetter = firstLetter;
                    //添加分类头
                    Item item = new Item(p);
                    item.isSection = true;
                    item.initial = String.valueOf(firstLetter).toUpperCase();
                    // position counts the contact rows placed before this section, not adapter
                    // rows; for [A, Ann, Amy, B, Bob] section B gets 2.
                    item.position = currentLetterPosition;
                    mAdapter.add(item);
                }
                //添加联系人
                Item item = new Item(p);
                mAdapter.add(item);
                currentLetterPosition++;
            }
            String[] adapterLetters = new String[letters.size()];
            letters.toArray(adapterLetters);
            mAdapter.setLetters(adapterLetters);
            sideBar.setChars(adapterLetters);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * One list row, either a letter header or a contact; both kinds wrap a Friend, and
         * isSection decides how the adapter draws it.
         */
        static class Item {
            Friend friend;
            public Item(Friend friend) {
                this.friend = friend;
            }
            public Friend getFriend() {
                return friend;
            }
            /**
             * checked drives the contact row's checkbox; initial and position are only set on
             * section rows.
             */
            public boolean checked;
            public boolean isSection;
            public String initial;
            public int position;

            @Override
            public String toString() {
                // Section rows render their letter through this method, since getView sets header
                // text from getItem(position).toString().
                return isSection ? initial : friend.getName();
            }
        }

        class PersonLibraryAdapter<T> extends BaseListAdapter<T> implements PinnedSectionListView.PinnedSectionListAdapter {
            String[] mLetters;
            /**
             * When true, contact rows show a checkbox; setEditing redraws the list so the change
             * applies at once.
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

            public void setEditing(boolean editing) {
                mEditing = editing;
                notifyDataSetChanged();
            }

            public boolean getEditing() {
                return mEditing;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Type 1 is a section header and type 0 a contact; getViewTypeCount returns 2 so
                // recycled views are only reused for the same kind of row.
                if (getItemViewType(position) == 1) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.city_heander_section, null);
                    }
                    TextView category = (TextView) convertView.findViewById(R.id.category_name);
                    category.setText(getItem(position).toString());
                } else {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.view_person_library_cell, null);
                    }
                    TextView name = (TextView) convertView.findViewById(R.id.text);
                    URLImageView avatar = (URLImageView) convertView.findViewById(R.id.avatar);
                    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                    // The checkbox is display only, so taps fall through to the list's item click
                    // handling.
                    checkBox.setClickable(false);
                    if (mEditing) {
                        checkBox.setVisibility(View.VISIBLE);
                        ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).leftMargin = DisplayUtils.dp2px(15.0F);
                        checkBox.requestLayout();
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                        ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).leftMargin = -DisplayUtils.dp2px(15.0F);
                        checkBox.requestLayout();
                    }
                    Item item = (Item) getItem(position);
                    name.setText(item.getFriend().getName());
                    avatar.setUrlString(item.getFriend().getAvatar());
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
                return ((Item) getItem(position)).isSection ? 1 : 0;
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                // Only section headers stay pinned at the top while the list scrolls.
                return viewType == 1;
            }

            /**
             * Walks the rows and returns the adapter index of the section whose initial equals
             * str. If no section matches, the loop runs to the end and the row count is returned.
             */
            public int getSectionPosition(String str) {
                int i = 0;
                for (Item item : (List<Item>) (List) getList()) {
                    if (item.isSection && item.initial.equals(str)) {
                        break;
                    }
                    i++;
                }
                return i;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Tapping the request row clears the marker and its saved flag, then passes the
                // request list to the next screen; a result coded 111 from it is handled in
                // onActivityResult.
                case R.id.new_friend_view://新的朋友
                    mask.setVisibility(View.GONE);
                    PreferenceUtil.putBoolean("hasNewFriend", false);
                    Intent friendIntent = new Intent(getActivity(), NewFriendActivity.class);
                    friendIntent.putExtra("data", newFriendList);
                    startActivityForResult(friendIntent, 1);
                    break;
                case R.id.job_account_view:
                    Intent intent = new Intent(getActivity(), FriendJobAccountListActivity.class);
                    // The job-account list is passed whole as a serializable extra, with request
                    // code 2.
                    intent.putExtra("data", jobAccountList);
                    startActivityForResult(intent, 2);
                    break;
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter has no entry for the list header, so the list position is shifted before
            // use. Returning true consumes the long press. Section rows only show an initial, so
            // they offer no delete.
            if (position >= mListView.getHeaderViewsCount()
                    && ((Item) mAdapter.getItem(position - mListView.getHeaderViewsCount())).isSection) {
                return true;
            }
            showDeleteDialog(position - mListView.getHeaderViewsCount());
            return true;
        }

        /**
         * position is an adapter index, already shifted past the header; the dialog has one item,
         * so index 0 is the only choice and leads to the confirmation step.
         */
        private void showDeleteDialog(final int position) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setItems(
                            new String[]{"删除"},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        showConfirmDialog(position);
                                    }
                                }
                            }
                    ).show();
        }

        /**
         * The left button only closes the dialog; the right button closes it and deletes the item
         * found at the index captured at long-press time.
         */
        final void showConfirmDialog(final int position) {
            final CommonDialog dialog = new CommonDialog(getActivity(), R.style.CommonDialogStyle);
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
                    Item item = mAdapter.getItem(position);
                    deleteFriend(item);
                }
            });
        }

        /**
         * Sends the friend id to /friend/delete behind a loading indicator. Only on success is the
         * local record deleted and the row removed; on failure the indicator is hidden and both
         * list and database stay as they were.
         */
        final void deleteFriend(final Item item) {
            showLoading(getString(R.string.loading));
            final JSHttp http = new JSHttp(getActivity());
            http.putToBody("id", Long.valueOf(item.friend.getFriendId()));
            http.post("/friend/delete", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse ar) {
                    hideLoading();
                    if (ar.success) {
                        item.friend.delete();
                        mAdapter.remove(item);
                        mAdapter.reload();
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks arrive with list positions that count the header, so the header count is
            // subtracted to reach the adapter index, and section rows are ignored.
            Item item = (Item) mAdapter.getItem(position - mListView.getHeaderViewsCount());
            if (item.isSection) return;
            Person p = new Person();
            // The detail screen receives only the friend's id and a flag marking the person as
            // already a friend.
            p.uid = item.friend.getFriendId();
            p.isFriend = true;
            Intent i = new Intent(getActivity(), PersonDetailActivity.class);
            i.putExtra("person", p);
            startActivity(i);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only result code 111 carries an updated request list; it replaces the stored
            // requests (type 1, status not 2) before a fresh server load rebuilds the screen. A
            // missing intent or extra ends up in the catch and just prints the trace.
            if (resultCode == 111) {
                try {
                    newFriendList = (ArrayList<Friend>) data.getSerializableExtra("data");
                    DB.deleteAllWithCondition(Friend.class, " type = ? and status != ?", "1", "2");
                    DB.saveAll(newFriendList);
                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
