/*
 * Shows a list of job-account conversations, first from the list passed in the launching intent,
 * then replaced on each resume by the server's "/chat/list" response filtered to type -4 rows.
 * Those rows are also cached in the database. The activity registers as a message listener in init
 * and unregisters in onDestroy. An incoming message updates the matching row and moves it to the
 * top, or triggers a full reload when no row matches. Tapping a row clears its unread markers and
 * opens a chat screen with that row and its avatar.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MessageListAdapter;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JobAccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener, IMManager.MessageListener {

    BaseListView mListView;
    public ArrayList<MessageListItem> jobAccountList;
    MessageListAdapter<MessageListItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmessage_list);
        setTitle(R.string.work_account);
        init();

    }

    private void init() {
        // The initial rows come from the intent's serializable "data" extra, and the cast expects
        // an ArrayList of MessageListItem.
        jobAccountList = (ArrayList<MessageListItem>) getIntent().getSerializableExtra("data");
        mListView = (BaseListView) getView(R.id.msg_listView);
        // Pull-to-load and pull-to-refresh are off; the list is refreshed on resume and on
        // unmatched messages instead.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mAdapter = new MessageListAdapter<MessageListItem>(JobAccountListActivity.this);
        mAdapter.add(jobAccountList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // This registration is paired with the removal in onDestroy.
        IMManager.getInstance().addMessageListener2(this);
    }

    private void loadDataFromDB() {
        // Reads the cached rows whose userId equals the current user's uid and appends them to
        // whatever the adapter already holds.
        List<MessageListItem> tmp = DB.findAllWithWhere(MessageListItem.class, " userId = ? ",
                String.valueOf(User.getUser().getCurUid()));
        mAdapter.add(tmp);
        mAdapter.reload();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the intent-supplied rows show only until the
        // server response replaces them.
        load();
    }

    private void load() {
        JSHttp mJsHttp = new JSHttp();
        mJsHttp.post("/chat/list", Resp.ChatListResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse response) {
                try {
                    Resp.ChatListResp res = (Resp.ChatListResp) response;
                    if (res.success) {
                        // The adapter is cleared first, so earlier rows are replaced rather than
                        // appended to.
                        mAdapter.removeAll();
                        mAdapter.add(jobAccounts(res.chatList));
                        mAdapter.reload();
                        // Cached rows of type -4 are deleted before the new job-account rows are saved, so
                        // repeated loads replace those rows rather than piling up duplicates.
                        DB.deleteAllWithCondition(MessageListItem.class, " type = ? ", "-4");
                        DB.saveAll(jobAccounts(res.chatList));
                    }
                    // This runs even when success is false; if the cast or a field access throws,
                    // the trace is printed and this call is skipped.
                    mListView.onLoadEnd(res.isLastPage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The job-account rows (type -4) of the chat list. */
    private static List<MessageListItem> jobAccounts(List<MessageListItem> chatList) {
        // A null chat list yields an empty list; for example, rows of types -4, -2 and -4 give two
        // items.
        List<MessageListItem> list = new ArrayList<MessageListItem>();
        if (chatList != null) {
            for (MessageListItem item : chatList) {
                if (item.getType() == -4) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // getChildAt indexes only the visible children, so position 7 with first visible
            // position 5 reads child 2.
            MessageListAdapter.MessageListViewHolder viewHolder = (MessageListAdapter.MessageListViewHolder) mListView.getChildAt(
                    position - mListView.getFirstVisiblePosition()).getTag();
            viewHolder.unreadView.setVisibility(View.GONE);
            viewHolder.numberView.setVisibility(View.GONE);
            // The list position counts header views, but the adapter index does not.
            MessageListItem item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
            Intent it = new Intent(JobAccountListActivity.this, ChatActivity.class);
            it.putExtra("MessageListItem", item);
            it.putExtra("avatar", item.getAvatar());
            startActivity(it);
        } catch (Exception e) {
            // Any failure, such as a missing child view, is only logged, and no chat screen opens.
            Logger.d("", e.getMessage());
        }

    }

    @Override
    public void onRightButtonPressed() {
        Intent it = new Intent(JobAccountListActivity.this, CommunicationListActivity.class);
        startActivity(it);
    }

    @Override
    public void onMessage(IMMessage message) {
        List<MessageListItem> items = mAdapter.getList();
        boolean found = false;
        for (MessageListItem item : items) {
            // Rows match when the message's peer equals the row's toAccount, and only the first
            // match is updated.
            if (message.getPeer().equals(item.getToAccount())) {
                found = true;
                IMConversation sessionTemp = IMConversation.openC2C(item.getToAccount());
                if (message != null) {
                    // For rows of type -2 or -3 the preview comes from the message's ext field;
                    // otherwise it comes from its content.
                    if (item.getType() == -2 || item.getType() == -3)
                        item.setMsg(message.getExt());
                    else
                        item.setMsg(message.getContent());
                    item.setTime(AppUtils.formatTime(message.getCreatTime(), "MM-dd HH:mm"));
                }
                // The unread badge count comes from the one-to-one conversation opened for that
                // account.
                item.setUnreadNum((int) sessionTemp.getUnreadCount());
                // move the updated conversation to the top of the list
                items.remove(item);
                items.add(0, item);
                mAdapter.reload();
                // Leaving the loop right after the list was modified keeps the for-each from
                // reading the changed list again.
                break;
            }
        }
        if (!found) {
            // An unknown sender means the whole list is fetched again from the server.
            load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().removeMessageListener2(this);
    }
}
