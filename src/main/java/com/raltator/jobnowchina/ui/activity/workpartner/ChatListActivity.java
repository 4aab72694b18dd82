/*
 * Shows the user's chat conversations, with a switch to a contacts list for non-business users.
 * ChatListActivity hosts a MessageFragment. That fragment adds a ChatListFragment under the tag
 * "msg" and, when the segment bar asks for it, a contacts fragment under the tag "friend", both in
 * fragment_container2. ChatListFragment first fills its adapter from the local rows stored for the
 * current user id. On every resume while logged in, it posts to "/chat/list" after 500 ms,
 * replaces the adapter contents, writes them back to the database on a background task and
 * broadcasts the unread total. Incoming IM messages update the matching row in place or trigger a
 * new load. Long-press deletion goes through "/chat/delete". The IM listener is registered in init
 * and removed in onDestroy.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MessageListAdapter;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.setting.PersonLibraryActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.SegmentBar;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;

import java.util.List;

/**
 * Full-screen host: it hides its own title bar and shows a MessageFragment in fragment_container
 * with its back button enabled.
 */
public class ChatListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getTitleBar().setVisibility(View.GONE);
        MessageFragment fragment = (MessageFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // After the activity is recreated, the FragmentManager has already re-attached the
        // fragment, so it is only looked up; adding a new one would stack a second copy in the
        // container.
        boolean restored = fragment != null;
        if (!restored)
            fragment = new MessageFragment();
        // Set before the fragment's view is created, since its onCreateView reads mShowBack to
        // decide whether actionButton1 is visible.
        fragment.showBack(true);
        if (!restored)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

    }

    /**
     * The title bar's left button behaves like the system back button.
     */
    @Override
    public void onLeftButtonPressed() {
        onBackPressed();
    }

    /**
     * Container fragment: it decides between a plain title and a segment bar, and adds the chat
     * list as a child of the activity's FragmentManager.
     */
    public static class MessageFragment extends ActivityFragment {
        SegmentBar segmentBar;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_msg;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Listeners and the "msg" fragment are set up only while isFirstLoad is set, so
            // building the view again does not add a second chat list.
            if (isFirstLoad) {
                boolean isPublicUser = User.isBusinessVersion();
                segmentBar = (SegmentBar) getView(R.id.segment_bar);
                getView(R.id.actionButton1).setVisibility(mShowBack ? View.VISIBLE : View.GONE);
                getView(R.id.actionButton1).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
                // Business-version users see only the plain title and never the segment bar, so
                // for them the contacts fragment is never created.
                if (isPublicUser) {
                    getView(R.id.title).setVisibility(View.VISIBLE);
                    segmentBar.setVisibility(View.GONE);
                } else {
                    getView(R.id.title).setVisibility(View.GONE);
                    segmentBar.setVisibility(View.VISIBLE);
                }

                // Index 0 shows the chat list and hides the contacts list if it exists. Any other
                // index hides the chat list and shows the contacts list, creating it under the tag
                // "friend" on its first selection. Both share fragment_container2, so show and
                // hide decide which one is visible.
                segmentBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int i = segmentBar.getSelectedIndex();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // The "msg" fragment is looked up without a null check; it is added at the
                        // end of this same setup block, before the bar can be tapped.
                        if (i == 0) {
                            Fragment fragment = fm.findFragmentByTag("msg");
                            fm.beginTransaction()
                                    .show(
                                            fragment).commit();
                            fragment = fm.findFragmentByTag("friend");
                            if (fragment != null) {
                                fm.beginTransaction()
                                        .hide(
                                                fragment).commit();
                            }
                        } else {
                            Fragment fragment = fm.findFragmentByTag("msg");
                            if (fragment != null) {
                                fm.beginTransaction().hide(fragment).commit();
                            }
                            fragment = fm.findFragmentByTag("friend");

                            if (fragment == null) {
                                fm.beginTransaction()
                                        .add(
                                                R.id.fragment_container2,
                                                new CommunicationListActivity.CommunicationListFragment(),
                                                "friend").commit();
                            } else
                                fm.beginTransaction()
                                        .show(
                                                fragment).commit();
                        }

                    }
                });
                // This uses the activity's FragmentManager, the same one the segment bar handler
                // searches by tag, so the "msg" lookup above finds this instance.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container2, new ChatListFragment(), "msg")
                        .commit();

            }
            return view;
        }

    }

    /**
     * The chat list itself. Taps open the matching screen, long-presses offer deletion,
     * pull-to-refresh reloads from the server, and IM callbacks keep rows current.
     */
    public static class ChatListFragment extends ActivityFragment implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener, IMManager.MessageListener, XListView.IXListViewListener {

        BaseListView mListView;
        MessageListAdapter<MessageListItem> mAdapter;

        boolean needSave;
        /**
         * Latest database save; saveData cancels it if it is still running before starting
         * another.
         */
        AsyncTask task;

        /**
         * Created on the main thread in init; getLastMsg posts its adapter updates here, and
         * onDestroy clears whatever is still queued.
         */
        Handler mHandler;

        /**
         * Number of pinned entries reported by the server. onMessage moves an updated chat to
         * index topSize + 1, and getLastMsg compares the row count against it to decide on the
         * empty footer.
         */
        int topSize;

        /**
         * The in-flight list request, kept so that a new load can cancel the previous one.
         */
        JSHttp http;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_workmessage_list;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            showBack(true);
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (isFirstLoad) {
                init();
            }
            return view;
        }

        /**
         * Pull-load is disabled, so only pull-to-refresh (onRefresh) fetches data. The adapter
         * must exist before loadDataFromDB, which adds cached rows to it and attaches it to the
         * list.
         */
        private void init() {
            mListView = (BaseListView) findViewById(R.id.msg_listView);
            mListView.setXListViewListener(this);
            mListView.setPullLoadEnable(false);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Avatar loading is switched off during a fling and back on when the list
                    // comes to rest; touch scrolling leaves the current setting as it is.
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                            mAdapter.setAvatarEnabled(true);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                            mAdapter.setAvatarEnabled(false);
                            break;
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });
            mAdapter = new MessageListAdapter<>(
                    getContext());
            mListView.setOnItemClickListener(this);

            mListView.setOnItemLongClickListener(this);

            mHandler = new Handler();
            // Paired with removeMessageListener2 in onDestroy; until then IMManager delivers
            // messages to onMessage.
            IMManager.getInstance().addMessageListener2(this);

            loadDataFromDB();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on the first resume and every later one. This Handler is separate from
            // mHandler, so clearing mHandler in onDestroy does not remove this pending call.
            if (User.isLogined())
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }, 500);
        }

        /**
         * Reads the rows saved by saveData for the current uid. If this throws, the adapter is
         * never attached here, and load attaches it instead when the server answers.
         */
        @SuppressWarnings("unchecked")
        private void loadDataFromDB() {
            // 从本地数据库加载会话，并设置至Adapter
            try {
                Logger.error("", "  loadDataFromDB ");
                List<MessageListItem> list = (List<MessageListItem>) DB
                        .findAllWithWhere(MessageListItem.class,
                                " userId = ? ", String.valueOf(User
                                        .getUser().getCurUid()));

                mAdapter.add(list);
                mListView.setAdapter(mAdapter);
                System.out.println("   loadDataFromDB end  ");

            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }
        }

        /**
         * Cancelling the previous request first means only the latest response changes the list.
         * On success, the items are replaced, shown, saved, and the server's unreadCount is
         * broadcast under "READ_MSG_ACTION" with the extra "TOTAL_UNREAD_MSG_ACTION".
         */
        final void load() {
            if (http != null)
                http.cancel();

            http = createJSHttp();

            http.post("/chat/list",
                    Resp.ChatListResp.class, new JSHttp.PostResponseListener() {

                        @Override
                        public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                            try {

                                Resp.ChatListResp chatResp = (Resp.ChatListResp) response;

                                if (chatResp.success) {

                                    needSave = true;
                                    topSize = chatResp.topSize;
                                    List<MessageListItem> list = chatResp.chatList;

                                    // The contents are replaced wholesale rather than merged, so
                                    // conversations missing from the response disappear locally as
                                    // well.
                                    mAdapter.removeAll();
                                    mAdapter.add(list);

                                    // The adapter is attached here only when loadDataFromDB failed
                                    // to attach it; otherwise it is just told to redraw.
                                    if (mListView.getAdapter() == null)
                                        mListView.setAdapter(mAdapter);
                                    else
                                        mAdapter.reload();
                                    // Overwrites this user's cached rows with the list just
                                    // received, so the next loadDataFromDB starts from it.
                                    saveData();
                                    // 更新界面 未读 红点
                                    Intent intent = new Intent(
                                            "READ_MSG_ACTION");
                                    intent.putExtra(
                                            "TOTAL_UNREAD_MSG_ACTION",
                                            chatResp.unreadCount);
                                    getActivity()
                                            .sendBroadcast(intent);
                                }
                                // Also called when success is false, so the pull-to-refresh
                                // indicator is ended either way.
                                mListView.onLoadEnd(chatResp.isLastPage);

                            } catch (Exception e) {
                                Logger.error("", e.getMessage());
                            }
                        }
                    });
        }

        /**
         * Fills each row's preview from the newest local IM message: text, time as "MM-dd HH:mm",
         * raw time and the conversation's unread count. Each lookup is asynchronous. The shared
         * tempCurCount counts finished callbacks, and when it equals lastIndex the list is pushed
         * back to the adapter on mHandler, the empty footer is updated and the data is saved.
         */
        private void getLastMsg(final List<MessageListItem> list) {
            System.out.println("   getLastMsg  start  ");
            final int lastIndex = list.size() - 1;

            // The counter is reset before any lookup starts, because the callbacks only ever
            // increment it.
            tempCurCount = 0;
            for (final MessageListItem item : list) {
                // Type -10 rows have no conversation lookup; click and long-click also ignore
                // them.
                if (item.getType() == -10)
                    continue;
                final IMConversation conversation = item.getConversation();

                // 获取聊天记录
                conversation.getLocalMessages(1, null,
                        new ResultCallback<List<IMMessage>>() {
                            @Override
                            public void onDone(List<IMMessage> messages, String e) {

                                System.out.println("   onDone  ...  ");
                                // An empty result leaves the row unchanged but still counts toward
                                // the completion check below.
                                if (!AppUtils.isCollectionEmpty(messages)) {
                                    item.setMsg(messages.get(0).getOutDisplayText());
                                    item.setTime(AppUtils.formatTime(( messages.get(0).getCreatTime()), "MM-dd HH:mm"));
                                    item.setTimeLong((messages.get(0).getCreatTime()));
                                    // get unreadCount
                                    int unreadNum = (int) conversation
                                            .getUnreadCount();
                                    item.setUnreadNum(unreadNum);
                                }
                                tempCurCount++;
                                if (tempCurCount == lastIndex) {
                                    System.out.println("   getLastMsg  end  ");
                                    // Adapter and view changes go through mHandler, which runs
                                    // them on the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("   run  start  ");
                                            mAdapter.removeAll();
                                            mAdapter.add(list);
                                            mAdapter.reload();
                                            System.out.println("   run  start 11111 ");

                                            // When the adapter holds exactly topSize + 1 rows, a
                                            // footer filling the list's remaining height is added;
                                            // for example, topSize 2 with 3 rows adds it. The null
                                            // check keeps a second footer from being added. With
                                            // more rows, any existing footer is removed and
                                            // forgotten.
                                            if (mAdapter.getCount() - 1 == topSize) {
                                                if (emptyView == null) {
                                                    // Inflating and sizing are posted to the list view's
                                                    // queue, so emptyView stays null until that runnable
                                                    // runs.
                                                    mListView
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    emptyView = LayoutInflater
                                                                            .from(getContext())
                                                                            .inflate(
                                                                                    R.layout.view_common_empty,
                                                                                    null);
                                                                    AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
                                                                            ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getRemainingHeight(mListView));
                                                                    emptyView
                                                                            .setLayoutParams(lParams);
                                                                    mListView
                                                                            .addFooterView(emptyView);
                                                                }
                                                            });

                                                }

                                            } else {
                                                if (emptyView != null) {
                                                    mListView
                                                            .removeFooterView(emptyView);
                                                    emptyView = null;
                                                }
                                            }
                                            System.out.println("   run  start 2222 ");
                                            saveData();
                                            System.out.println("   run  start saveData ");
                                        }

                                    });
                                }

                            }
                        });

            }

        }

        /**
         * Completion counter shared by all getLastMsg callbacks; emptyView is the footer currently
         * attached, or null.
         */
        int tempCurCount;
        View emptyView;

        /**
         * Delete-then-save makes the table mirror the adapter for this user. The adapter list is
         * read when the background task runs, so whatever the adapter holds at that moment is
         * stored. cancel(true) allows a running save to be interrupted.
         */
        final void saveData() {
            // 保存Adapter中的会话数据到本地
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    DB.deleteAllWithCondition(
                            MessageListItem.class, " userId = ? ",
                            String.valueOf(User.getUser()
                                    .getCurUid()));
                    DB.saveAll(mAdapter.getList());
                    return null;
                }

            };
            AppUtils.executeTask(task);
        }

        /**
         * Adapter positions exclude list headers: with one header, a tap at position 3 is adapter
         * item 2. The row then routes by type: -2 opens recommendations, -3 invitations, anything
         * else the chat screen, flagged as a group chat for type 2 and as a system message for
         * type -1.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                MessageListItem item = mAdapter.getItem(position
                        - mListView.getHeaderViewsCount());

                if (item.getType() == -10)
                    return;
                try {
                    // Cancels the notification posted with this account as its tag and id 1; any
                    // failure is ignored so the chat still opens.
                    NotificationManager nManager = (NotificationManager) App.getInstance().
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.cancel(item.getToAccount(), 1);
                } catch (Exception e) {

                }

                // Child views are indexed from the first visible row: tapped position 7 with first
                // visible 5 gives child 2. Both values count headers, so no header offset is
                // applied here.
                MessageListAdapter.MessageListViewHolder holder = (MessageListAdapter.MessageListViewHolder) mListView.getChildAt(
                        position - mListView.getFirstVisiblePosition())
                        .getTag();
                holder.unreadView.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.GONE);

                // The broadcast carries the row's unread count under the key "READ_MSG_ACTION", so
                // listeners can lower their badge by that amount.
                Intent intent = new Intent("READ_MSG_ACTION");
                intent.putExtra("READ_MSG_ACTION",
                        item.getUnreadNum());
                getActivity().sendBroadcast(
                        intent);
                if (item.getType() == -2) {
                    Intent intent2 = new Intent(getContext(),
                            RecommendListActivity.class);
                    intent2.putExtra("item", item);
                    startActivity(intent2);
                } else if (item.getType() == -3) {
                    Intent intent2 = new Intent(getContext(),
                            InviteListActivity.class);
                    intent2.putExtra("item", item);
                    startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(getContext(),
                            ChatActivity.class);
                    intent2.putExtra("MessageListItem", item);
                    intent2.putExtra("avatar", item.getAvatar());
                    if (item.getType() == 2) {

                        intent2.putExtra("isGroupChat", true);
                    }
                    if (item.getType() == -1) {
                        intent2.putExtra("isSystemMsg", true);
                    }

                    startActivity(intent2);

                }
            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }
        }

        @Override
        public void onRefresh() {
            load();
        }

        @Override
        public void onLoadMore() {
        }

        /**
         * Company users are sent to PersonLibraryActivity, everyone else to
         * CommunicationListActivity.
         */
        public void onRightButtonPressed() {

            if (User.getUser().isCompnay())
                startActivity(new Intent(getContext(),
                        PersonLibraryActivity.class));

            else
                startActivity(new Intent(getContext(),
                        CommunicationListActivity.class));
        }

        /**
         * The message's peer is matched against each row's account, and only the first match is
         * updated. Normal chats (types other than -1, -2 and -3) move to index topSize + 1, just
         * after the pinned block; with topSize 2, a row at index 5 goes to index 3 and old rows 3
         * and 4 shift down. If no row matched, or an exception occurred first, a full load brings
         * in the new conversation.
         */
        @Override
        public void onMessage(IMMessage message) {
            boolean isMsgFound = false;
            try {
                List<MessageListItem> list = mAdapter.getList();
                for (MessageListItem item : list) {
                    String to = message.getPeer();
                    if (to.equals(item.getToAccount())) {
                        final IMConversation conversation = item
                                .getConversation();

                        if (message != null) {
                            item.setMsg(message.getOutDisplayText());
                            item.setTime(AppUtils.formatTime((message.getCreatTime()), "MM-dd HH:mm"));
                        }
                        item.setUnreadNum((int) conversation
                                .getUnreadCount());

                        if (item.getType() != -2
                                && item.getType() != -3
                                && item.getType() != -1) {
                            list.remove(item);
                            list.add(topSize + 1, item);
                        }
                        mAdapter.reload();
                        isMsgFound = true;

                        // Leaving the loop right after list.remove and list.add stops the for-each
                        // iterator from advancing over the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }

            if (!isMsgFound)
                load();
        }

        /**
         * Returning true in every case consumes the long click, so onItemClick does not also fire;
         * type -10 rows get no dialog.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                MessageListItem item = mAdapter.getItem(position
                        - mListView.getHeaderViewsCount());

                if (item.getType() == -10)
                    return true;
                showDeleteDialog(item);
            } catch (Exception e) {
                Logger.error("", e.getMessage());
            }
            return true;
        }

        /**
         * Sends the row's chatId as a Long under "id". The row leaves the adapter only after the
         * server reports success; a failed delete keeps it.
         */
        final void deleteChat(final MessageListItem item) {
            showLoading(getString(R.string.loading));
            JSHttp http = createJSHttp();

            http.putToBody("id", Long.valueOf(item.getChatId()));

            http.post("/chat/delete",
                    Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

                        @Override
                        public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {

                            try {
                                // The loading indicator is hidden before the cast, so it goes away
                                // even if handling the response throws.
                                hideLoading();
                                Resp.SimpleResp resp = (Resp.SimpleResp) response;
                                if (resp.success) {
                                    mAdapter.remove(item);
                                    mAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception e) {
                                Logger.error("", e.getMessage());
                            }

                        }
                    });
        }

        /**
         * The dialog has a single entry, so index 0 is the only choice that deletes.
         */
        private void showDeleteDialog(final MessageListItem item) {
            new AlertDialog.Builder(getActivity()).setTitle("")
                    .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                deleteChat(item);
                            }
                        }
                    }).show();
        }

        /**
         * Clears pending mHandler updates from getLastMsg and unregisters from IMManager, so
         * neither calls into the fragment after it is destroyed.
         */
        @Override
        public void onDestroy() {

            super.onDestroy();
            mHandler.removeCallbacksAndMessages(null);
            // 注销监听器
            IMManager.getInstance().removeMessageListener2(this);
        }
    }

}
