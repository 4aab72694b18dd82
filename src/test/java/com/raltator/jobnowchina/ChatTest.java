/*
 * Registers accounts on the stub server, injects IM traffic and job, invitation and recommendation
 * data through stub endpoints, then drives the real home, chat list, chat and settings screens.
 * Shared helpers bring the app to a ready state. logInWithIm waits for the IM session, messagesTab
 * opens the messages tab and waits for its list, openChat taps a row and waits for the messages,
 * and startImService builds the service the app requested. Most outcomes are checked both on
 * screen, through texts and rowOf, and at the server, through stub reads of chat rows, IM
 * messages, invitations and reports.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.imkit.IMService;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Chat: IM sign-in and notifications, the messages tab, chats. */
public class ChatTest extends AppTestBase {

    /**
     * A and B are registered with role 1 and share one password; tests that need a company add an
     * account C with role 2.
     */
    static final String A = "13800000011", B = "13800000012", PWD = "secret88";

    /** uid, identifier, userSig, appId and current IM session of an account. */
    public static JSONObject user(String mobile) throws Exception {
        // Each call asks the server anew, so polling it observes session changes.
        return stub("/_stub/chat/user?account=" + mobile);
    }

    /** A text message in the app's format, sent by one account to another through the IM stand-in. */
    public static void imText(String from, String to, String text) throws Exception {
        // The text is URL-encoded because it may hold Chinese and spaces; the identifiers are
        // passed as they are.
        stub("/_stub/im/send?msgType=1&from=" + from + "&to=" + to + "&text=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** What an account's conversation with a peer holds, oldest first. */
    public static JSONArray imMessages(String identifier, String peer) throws Exception {
        return stub("/_stub/im/messages?identifier=" + identifier + "&peer=" + peer).getJSONArray("messages");
    }

    public static String lastText(JSONArray messages) {
        // Takes the last element of the last message. An empty list makes the index -1 and throws,
        // which waitFor treats as not ready yet.
        JSONArray elems = messages.getJSONObject(messages.size() - 1).getJSONArray("elems");
        return elems.getJSONObject(elems.size() - 1).getString("text");
    }

    /** Runs the service the app started, as Android would. */
    IMService startImService() {
        // Robolectric only records started services, so the test builds and creates IMService
        // itself after checking that the app asked for that service.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("IMService not started", svc);
        assertEquals(IMService.class.getName(), svc.getComponent().getClassName());
        return Robolectric.buildService(IMService.class, svc).create().get();
    }

    /** Logs A in and waits until its IM session is up at the IM stand-in. */
    HomeActivity logInWithIm(String mobile) throws Exception {
        HomeActivity home = logIn(mobile, PWD);
        final String m = mobile;
        waitFor("IM sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A session in the stub's user record means the app's IM login reached the server.
                return user(m).getString("session") != null;
            }
        });
        return home;
    }

    /** The messages tab of home, its list loaded from the server. */
    ListView messagesTab(HomeActivity home) throws Exception {
        // Shows tab 1, then advances the clock 600 ms so delayed work posted on showing the tab
        // runs before the list is read.
        home.showTab(1);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final ListView list = (ListView) home.findViewById(R.id.msg_listView);
        assertNotNull(list);
        waitFor("the chat list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the list has an adapter holding a row with that title.
                return list.getAdapter() != null && rowOf(list, "聊天消息") >= 0;
            }
        });
        return list;
    }

    /** Lets a frame pass (layout of lists that changed). */
    public static void frame() {
        // Advancing the paused main looper by 20 ms lets layout and other short delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static int rowOf(ListView list, String title) {
        // Returns the first matching position; items that are not MessageListItem are skipped, and
        // -1 means no match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MessageListItem && title.equals(((MessageListItem) o).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void imSignsInNotifiesAndSignsOut() throws Exception {
        registerUser(B, PWD, 1);
        registerUser(A, PWD, 1);
        logInWithIm(A);
        startImService();
        final String a = user(A).getString("identifier"), b = user(B).getString("identifier");

        imText(b, a, "你好");
        final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification for the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notification is looked up with the sender's identifier as tag and id 1.
                return shadowOf(nm).getNotification(b, 1) != null;
            }
        });
        assertEquals("你好", shadowOf(shadowOf(nm).getNotification(b, 1)).getContentText().toString());

        // logging out ends the IM session
        User.logout();
        // Sign-out reaches the server asynchronously, so the session is polled until it is
        // cleared.
        waitFor("IM sign-out", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return user(A).getString("session") == null;
            }
        });
    }

    @Test
    public void messagesTabShowsChatsAndDeletesOne() throws Exception {
        registerUser(B, PWD, 1);
        registerUser(A, PWD, 1);
        final String a = user(A).getString("identifier"), b = user(B).getString("identifier");
        // Sent before A logs in, so the list must show it as B's last message with an unread
        // count.
        imText(b, a, "在吗");
        HomeActivity home = logInWithIm(A);
        final ListView list = messagesTab(home);
        waitFor("B's row with its last message and unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                java.util.List<String> t = texts(list);
                int i = t.indexOf(B);
                // The row counts as shown when B's title, the last text and the count "1" are all
                // visible.
                return i >= 0 && t.contains("在吗") && t.contains("1");
            }
        });
        final int row = rowOf(list, B);
        // Calls the long-click listener directly with a null view; item 0 of the dialog it opens
        // is the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the row deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(list, B) < 0;
            }
        });
        // The server keeps deleted rows and marks them _deleted, so the check is for the mark on
        // B's row.
        JSONArray rows = stub("/_stub/chat/rows?uid=" + user(A).getString("uid")).getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            if (b.equals(rows.getJSONObject(i).getString("toAccount"))) {
                assertNotNull("deleted at the server", rows.getJSONObject(i).get("_deleted"));
            }
        }
    }

    /** Clicks a row of a list, as a tap on it would. */
    static void clickRow(ListView list, int position) {
        frame();
        // Subtracting the first visible position turns the adapter position into a child index,
        // since only visible rows are children.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** The chat screen's messages (without the list's footer). */
    static int chatCount(ChatActivity chat) {
        ListView l = (ListView) chat.findViewById(R.id.listView);
        // Footer rows are subtracted so that only messages are counted; no adapter yet counts as
        // 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    @Test
    public void openChatPageBackAndSend() throws Exception {
        registerUser(B, PWD, 1);
        registerUser(A, PWD, 1);
        final String a = user(A).getString("identifier"), b = user(B).getString("identifier");
        // 55 messages exceed a page: the chat first shows the newest 50, then the other 5 after
        // scrolling to the top.
        for (int i = 1; i <= 55; i++) {
            imText(b, a, "m" + i);
        }
        HomeActivity home = logInWithIm(A);
        ListView list = messagesTab(home);
        clickRow(list, rowOf(list, B));
        final ChatActivity chat = next(home);
        // The chat's title is B's number, the same text as its row in the list.
        assertEquals(B, chat.getTitle().toString());
        waitFor("the newest page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatCount(chat) == 50;
            }
        });
        // at the top of the list the older messages come in
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        // Simulates reaching the top (first visible 0, 5 visible, 51 in all: 50 messages plus the
        // footer), then an idle scroll state; together these load the older page.
        shadowOf(messages).getOnScrollListener().onScroll(messages, 0, 5, 51);
        shadowOf(messages).getOnScrollListener().onScrollStateChanged(messages, 0);
        waitFor("the older page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatCount(chat) == 55;
            }
        });
        assertTrue(texts(messages).size() > 0);

        // a message in the open chat shows there, with no notification
        startImService();
        imText(b, a, "还在吗");
        waitFor("the new message in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatCount(chat) == 56;
            }
        });
        Thread.sleep(300); // the notification's name look-up, were there one
        idle();
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification under B's tag proves a message for the open chat is not notified.
        assertNull(shadowOf(nm).getNotification(b, 1));

        type(chat, R.id.send_edittext, "收到");
        chat.findViewById(R.id.send_btn).performClick();
        waitFor("B to get the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls B's side of the conversation until the reply is its last text.
                return "收到".equals(lastText(imMessages(b, a)));
            }
        });
    }

    /** From the app's start: logs in and opens the chat with the row titled title. */
    ChatActivity openChat(String mobile, String title) throws Exception {
        HomeActivity home = logInWithIm(mobile);
        ListView list = messagesTab(home);
        clickRow(list, rowOf(list, title));
        final ChatActivity chat = next(home);
        final ListView messages = (ListView) chat.findViewById(R.id.listView);
        waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // More than one child means at least one row besides the footer has been laid out.
                return messages.getAdapter() != null && messages.getChildCount() > 1;
            }
        });
        return chat;
    }

    /** Taps a Switcher: it flips on touch-down, then the click goes to the screen. */
    static void tapSwitch(android.view.View sw) {
        // A single down event at (1, 1) with time 0 is enough to flip it; no up event is sent.
        sw.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.performClick();
    }

    /** The right button of the last CommonDialog shown. */
    static void confirmDialog() {
        // Reads the latest dialog, so it must run right after the click that opened the confirm
        // dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    /** A token of an account, from a login at the server (another device). */
    static String registerUserToken(String mobile) throws Exception {
        // Logs in at the server apart from the app, giving a token that api calls can use.
        JSONObject body = new JSONObject();
        String account = "00086" + mobile;
        body.put("loginId", account);
        body.put("password", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword(account, PWD));
        return api("/user/login", body, null).getJSONObject("token").getString("token");
    }

    @Test
    public void personChatSettings() throws Exception {
        // C is a company account that owns a job with A as member, which gives A and C a shared
        // job.
        final String C = "13900000013";
        registerUser(A, PWD, 1);
        registerUser(C, PWD, 2);
        final String a = user(A).getString("identifier"), c = user(C).getString("identifier");
        stub("/_stub/chat/job?title=" + URLEncoder.encode("促销员", "UTF-8") + "&owner=" + user(C).getString("uid")
                + "&members=" + user(A).getString("uid"));
        imText(c, a, "明天来面试");
        // do not disturb already on for this chat (set on another device)
        String tokenA = registerUserToken(A);
        // Gets the id of A's chat with C from /chat/chat and turns do-not-disturb on for it, so
        // the app must read the setting from the server.
        long chatId = api("/chat/chat", JSONObject.parseObject("{\"id\":" + user(C).getString("uid") + ",\"accountType\":1}"), tokenA).getLongValue("id");
        api("/chat/doNotDisturb", JSONObject.parseObject("{\"id\":" + chatId + ",\"doNotDisturb\":1}"), tokenA);
        ChatActivity chat = openChat(A, C);

        // The detail screen is started for a result, so its intent is taken from the for-result
        // queue and started by hand.
        chat.onRightButtonPressed();
        final Activity detail = start(shadowOf(chat).getNextStartedActivityForResult().intent);
        waitFor("the shared jobs counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail).contains("互动过的工作(1)");
            }
        });
        detail.findViewById(R.id.interact_view).performClick();
        final Activity jobs = next(detail);
        waitFor("the shared job listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(jobs).contains("促销员");
            }
        });

        // do not disturb: the switch shows the list's setting; turned off, kept at the server
        assertTrue(((com.raltator.jobnowchina.ui.widget.Switcher) detail.findViewById(R.id.sw_distrub)).getOn());
        // Turning the switch off must reach the server: the polled row for C must show
        // doNotDisturb 0.
        tapSwitch(detail.findViewById(R.id.sw_distrub));
        waitFor("do not disturb off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rows = stub("/_stub/chat/rows?uid=" + user(A).getString("uid")).getJSONArray("rows");
                for (int i = 0; i < rows.size(); i++) {
                    if (c.equals(rows.getJSONObject(i).getString("toAccount"))) {
                        return rows.getJSONObject(i).getIntValue("doNotDisturb") == 0;
                    }
                }
                return false;
            }
        });

        // clearing the history empties the chat, here and at the IM service
        detail.findViewById(R.id.clear_chat_list).performClick();
        confirmDialog();
        waitForToast("已清空");
        // Back sets the detail's result, which is then handed to the chat by hand because
        // Robolectric does not deliver it between activities.
        detail.onBackPressed();
        shadowOf(chat).receiveResult(new Intent(chat, detail.getClass()), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        // The result alone must empty the open chat.
        assertEquals(0, chatCount(chat));
        // Reopening from the same intent loads the history again; an empty list shows the clearing
        // reached the IM side.
        final ChatActivity again = start(chat.getIntent());
        Thread.sleep(500); // the history call's answer
        idle();
        assertEquals(0, chatCount(again));
    }

    @Test
    public void groupChatSettingsAndNotice() throws Exception {
        final String C = "13900000014";
        registerUser(A, PWD, 1);
        String tokenC = registerUser(C, PWD, 2);
        final String a = user(A).getString("identifier"), c = user(C).getString("identifier");
        // The job is also a group chat; its IM target is "job" followed by the job id.
        long jobId = stub("/_stub/chat/job?title=" + URLEncoder.encode("发传单", "UTF-8") + "&owner="
                + user(C).getString("uid") + "&members=" + user(A).getString("uid")).getLongValue("jobId");
        JSONObject body = new JSONObject();
        body.put("jobId", jobId);
        body.put("content", "八点到公司集合");
        // C, the owner, adds a step and an announcement with its own token; the notice screen must
        // show both.
        api("/chat/addStep", body, tokenC);
        body = new JSONObject();
        body.put("id", jobId);
        body.put("announcement", "带上身份证");
        api("/chat/announce", body, tokenC);
        api("/chat/chat", JSONObject.parseObject("{\"id\":" + jobId + ",\"accountType\":2}"), tokenC);
        stub("/_stub/im/send?msgType=1&group=1&from=" + c + "&to=job" + jobId + "&text=hi");

        ChatActivity chat = openChat(A, "发传单");
        chat.onRightButtonPressed();
        final Activity detail = start(shadowOf(chat).getNextStartedActivityForResult().intent);
        waitFor("the members counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two members: C as owner and A as the one member.
                return texts(detail).contains("群成员(2)");
            }
        });
        detail.findViewById(R.id.group_member).performClick();
        final Activity members = next(detail);
        frame();
        assertTrue(texts(members).contains(C));

        // the group's notice: the announcement and the steps
        detail.findViewById(R.id.group_need_known).performClick();
        final Activity notice = next(detail);
        waitFor("the steps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(notice).contains("八点到公司集合");
            }
        });
        assertTrue(texts(notice).contains("带上身份证"));
        assertFalse("only the group's owner edits", texts(notice).contains("编辑"));

        // do not disturb: the group's messages raise no notification
        tapSwitch(detail.findViewById(R.id.sw_distrub));
        waitFor("do not disturb at the IM service", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rows = stub("/_stub/chat/rows?uid=" + user(A).getString("uid")).getJSONArray("rows");
                for (int i = 0; i < rows.size(); i++) {
                    // The group's row is the one with type 2; the first such row decides the
                    // result.
                    if (rows.getJSONObject(i).getIntValue("type") == 2) {
                        return rows.getJSONObject(i).getIntValue("doNotDisturb") == 1;
                    }
                }
                return false;
            }
        });

        // clearing the history: the chat opens empty
        detail.findViewById(R.id.clear_chat_list).performClick();
        confirmDialog();
        assertEquals("已清空", lastToast());
        // The sleeps give the background calls (the clearing, then the reopened chat's history)
        // time to answer before idling.
        Thread.sleep(300);
        idle();
        final ChatActivity again = start(chat.getIntent());
        Thread.sleep(500);
        idle();
        assertEquals(0, chatCount(again));
    }

    @Test
    public void aJobsMemberGetsItsGroupMessages() throws Exception {
        final String C = "13900000014";
        registerUser(A, PWD, 1);
        registerUser(C, PWD, 2);
        long jobId = stub("/_stub/chat/job?title=" + URLEncoder.encode("发传单", "UTF-8") + "&owner="
                + user(C).getString("uid") + "&members=" + user(A).getString("uid")).getLongValue("jobId");
        // A has joined the job but not opened the messages tab: the group's message still reaches A
        logInWithIm(A);
        // Built after IM sign-in and before the group send, so the service is there to raise the
        // notification.
        startImService();
        stub("/_stub/im/send?msgType=1&group=1&from=" + user(C).getString("identifier") + "&to=job" + jobId + "&text=hi");
        final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification for the group's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A group notification is tagged with the job's title rather than a sender
                // identifier.
                return shadowOf(nm).getNotification("发传单", 1) != null;
            }
        });
        assertEquals("hi", shadowOf(shadowOf(nm).getNotification("发传单", 1)).getContentText().toString());
    }

    @Test
    public void systemMessageOpensTheWallet() throws Exception {
        registerUser(A, PWD, 1);
        String a = user(A).getString("identifier");
        // The payload is itself JSON, URL-encoded into the query; its text is what the chat must
        // show, and the tap must open the wallet.
        stub("/_stub/im/send?msgType=25&to=" + a + "&text=" + URLEncoder.encode(
                "{\"text\":\"工资已到账\",\"linkPoint\":\"我的钱包(显示金额)\",\"canJump\":true}", "UTF-8"));
        ChatActivity chat = openChat(A, "系统消息");
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        assertTrue(texts(messages).contains("工资已到账"));
        // This chat hides its input bar, R.id.bottom.
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.bottom).getVisibility());
        // The assertion checks the intent the bubble tap started; the wallet screen itself is not
        // started.
        messages.getChildAt(0).findViewById(R.id.bubble_view).performClick();
        assertEquals(com.raltator.jobnowchina.ui.activity.wallet.WalletActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The contacts segment of the messages tab. */
    ListView contacts(HomeActivity home) throws Exception {
        messagesTab(home);
        android.view.View bar = home.findViewById(R.id.segment_bar);
        // A down event at three quarters of the bar's width, halfway down, selects the bar's
        // right-hand segment, the contacts.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                bar.getWidth() * 3 / 4, bar.getHeight() / 2, 0));
        idle();
        frame();
        return (ListView) home.findViewById(R.id.loc_select_listview);
    }

    @Test
    public void friendRequestAcceptedThenContactsListAndDelete() throws Exception {
        registerUser(A, PWD, 1);
        registerUser(B, PWD, 1);
        // B asks A to be friends (the button on A's page, the home area's endpoint)
        stub("/_stub/chat/friendRequest?from=" + user(B).getString("uid") + "&to=" + user(A).getString("uid"));

        final HomeActivity home = logInWithIm(A);
        final ListView list = contacts(home);
        waitFor("the request shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(list).contains(B + "请求添加您为好友");
            }
        });
        home.findViewById(R.id.new_friend_view).performClick();
        // The new-friend screen is started for a result, which is later handed back by hand so the
        // contacts reload.
        Intent req = shadowOf(home).getNextStartedActivityForResult().intent;
        final Activity newFriend = start(req);
        frame();
        newFriend.findViewById(R.id.accept).performClick();
        waitFor("accepted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // The accept button hides once the server has accepted the request.
                return newFriend.findViewById(R.id.accept).getVisibility() != android.view.View.VISIBLE;
            }
        });
        newFriend.onBackPressed();
        shadowOf(home).receiveResult(req, shadowOf(newFriend).getResultCode(), shadowOf(newFriend).getResultIntent());
        waitFor("B among the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(list).contains(B);
            }
        });

        // a contact opens the person's page; a long press deletes it
        int row = -1;
        // Matches contacts by the item's toString; if several match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o != null && B.equals(o.toString())) {
                row = i;
            }
        }
        clickRow(list, row);
        Intent page = shadowOf(home).getNextStartedActivity();
        // The person page receives a Person extra whose uid must be B's.
        assertEquals(user(B).getLongValue("uid"),
                ((com.raltator.jobnowchina.model.Person) page.getSerializableExtra("person")).uid);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deleting takes the list dialog's item 0 and then the confirm dialog.
        confirmDialog();
        waitFor("B deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return !texts(list).contains(B);
            }
        });
        // The server's friends table must end up empty.
        assertEquals(0, stub("/_stub/state").getJSONObject("tables").getJSONObject("friends").size());
    }

    @Test
    public void reportAChat() throws Exception {
        registerUser(A, PWD, 1);
        registerUser(B, PWD, 1);
        imText(user(B).getString("identifier"), user(A).getString("identifier"), "加我微信");
        ChatActivity chat = openChat(A, B);
        chat.onRightButtonPressed();
        Activity detail = start(shadowOf(chat).getNextStartedActivityForResult().intent);
        detail.findViewById(R.id.illegal).performClick();
        final com.raltator.jobnowchina.ui.activity.BaseActivity report = next(detail);
        final android.view.ViewGroup reasons = (android.view.ViewGroup) report.findViewById(R.id.content);
        waitFor("the reasons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one child means the reason rows have loaded.
                return reasons.getChildCount() > 1;
            }
        });
        // no reason chosen: refused here
        report.onRightButtonPressed();
        assertEquals(report.getString(R.string.select_illegal_reason), lastToast());
        reasons.getChildAt(1).performClick();
        report.onRightButtonPressed();
        waitForToast(report.getString(R.string.illegal_report_success));
        // Reads the first stored report, the only one, since the server was reset before the test.
        JSONObject r = stub("/_stub/chat/reports").getJSONArray("reports").getJSONObject(0);
        assertEquals(2, r.getIntValue("typeId"));
        assertEquals(((MessageListItem) chat.getIntent().getSerializableExtra("MessageListItem")).getChatId(),
                r.getLongValue("objectId"));
    }

    /** Picks an item of the ActionSheetDialog on screen. */
    static void sheetItem(int position) {
        ((ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list))
                .performItemClick(null, position, 0);
    }

    @Test
    public void invitationsAgreeRefuseAndClear() throws Exception {
        final String C = "13900000015";
        registerUser(A, PWD, 1);
        registerUser(C, PWD, 2);
        String uidA = user(A).getString("uid");
        // Two jobs owned by C, each then inviting A; no members are passed here.
        String job1 = stub("/_stub/chat/job?title=" + URLEncoder.encode("理货员", "UTF-8") + "&owner=" + user(C).getString("uid")).getString("jobId");
        String job2 = stub("/_stub/chat/job?title=" + URLEncoder.encode("收银员", "UTF-8") + "&owner=" + user(C).getString("uid")).getString("jobId");
        stub("/_stub/chat/invite?jobId=" + job1 + "&uid=" + uidA);
        stub("/_stub/chat/invite?jobId=" + job2 + "&uid=" + uidA);

        HomeActivity home = logInWithIm(A);
        ListView list = messagesTab(home);
        clickRow(list, rowOf(list, "工作邀请"));
        final com.raltator.jobnowchina.ui.activity.BaseActivity invites = next(home);
        final ListView jobs = (ListView) invites.findViewById(R.id.listView);
        waitFor("the invitations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(jobs).contains("理货员") && texts(jobs).contains("收银员");
            }
        });
        // Row 0 is agreed with sheet item 0 and row 1 refused with sheet item 1; the stored
        // statuses 1 and 2 follow the same order.
        clickRow(jobs, 0);
        sheetItem(0);
        waitForToast("同意成功！");
        clickRow(jobs, 1);
        sheetItem(1);
        waitForToast("拒绝成功！");
        JSONArray inv = stub("/_stub/chat/invitations").getJSONArray("invitations");
        assertEquals(1, inv.getJSONObject(0).getIntValue("status"));
        assertEquals(2, inv.getJSONObject(1).getIntValue("status"));
        // answered already: refused by the server
        clickRow(jobs, 0);
        sheetItem(1);
        waitForToast("该邀请已处理");

        // the conversation's settings: clearing it empties the list
        invites.onRightButtonPressed();
        Intent req = shadowOf(invites).getNextStartedActivityForResult().intent;
        Activity settings = start(req);
        settings.findViewById(R.id.clear_view).performClick();
        confirmDialog();
        settings.onBackPressed();
        shadowOf(invites).receiveResult(req, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The cleared result empties the list at once; the reopened screen then shows the server
        // kept it cleared.
        assertEquals(0, jobs.getAdapter().getCount());
        Thread.sleep(300);
        idle();
        final Activity again = start(invites.getIntent());
        Thread.sleep(500);
        idle();
        frame();
        assertFalse(texts(again).contains("理货员"));
    }

    @Test
    public void recommendationsConversation() throws Exception {
        final String C = "13900000016";
        registerUser(A, PWD, 1);
        registerUser(C, PWD, 2);
        String job = stub("/_stub/chat/job?title=" + URLEncoder.encode("配送员", "UTF-8") + "&owner=" + user(C).getString("uid")).getString("jobId");
        // Seeds one recommendation of C's job for A, which the 推荐 row opens.
        stub("/_stub/chat/recommend?jobId=" + job + "&uid=" + user(A).getString("uid"));

        HomeActivity home = logInWithIm(A);
        ListView list = messagesTab(home);
        clickRow(list, rowOf(list, "推荐"));
        final com.raltator.jobnowchina.ui.activity.BaseActivity recommends = next(home);
        waitFor("the recommended job", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(recommends).contains("配送员");
            }
        });
        // its settings: do not disturb, kept at the server
        recommends.onRightButtonPressed();
        Activity settings = start(shadowOf(recommends).getNextStartedActivityForResult().intent);
        tapSwitch(settings.findViewById(R.id.sw_distrub));
        waitFor("do not disturb saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rows = stub("/_stub/chat/rows?uid=" + user(A).getString("uid")).getJSONArray("rows");
                for (int i = 0; i < rows.size(); i++) {
                    // The recommendations conversation is the chat row with type -2.
                    if (rows.getJSONObject(i).getIntValue("type") == -2) {
                        return rows.getJSONObject(i).getIntValue("doNotDisturb") == 1;
                    }
                }
                return false;
            }
        });
    }

    /** Another device logs in to the account's IM (POST /im/login at the IM stand-in). */
    static void imLoginElsewhere(JSONObject u) throws Exception {
        // Signs in to the IM server with A's own identifier and userSig from outside the app,
        // which the app must report as a forced logout.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://im.recruitapp.example/im/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("identifier", u.getString("identifier"));
        body.put("userSig", u.getString("userSig"));
        body.put("appId", u.getString("appId"));
        c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        assertEquals(0, JSONObject.parseObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getIntValue("code"));
    }

    @Test
    public void leaveMessageBannerForcedOfflineAndResend() throws Exception {
        final String C = "13900000017";
        registerUser(A, PWD, 1);
        registerUser(C, PWD, 2);
        final String a = user(A).getString("identifier"), c = user(C).getString("identifier");
        stub("/_stub/chat/job?title=" + URLEncoder.encode("服务员", "UTF-8") + "&owner=" + user(C).getString("uid")
                + "&members=" + user(A).getString("uid") + "&leaveMessage=" + URLEncoder.encode("请提前十分钟到", "UTF-8"));
        imText(c, a, "欢迎");
        final ChatActivity chat = openChat(A, C);
        waitFor("the company's standing message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The job's leaveMessage must appear in the chat's content view.
                return chat.findViewById(R.id.content).getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertTrue(texts(chat.findViewById(R.id.content)).contains("请提前十分钟到"));

        // another device takes the IM login: reported, and a message then fails
        imLoginElsewhere(user(A));
        waitFor("the forced offline reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMService.isForceLogout;
            }
        });
        // Cleared again so that later steps do not see the forced state.
        IMService.isForceLogout = false;
        type(chat, R.id.send_edittext, "好的");
        chat.findViewById(R.id.send_btn).performClick();
        final ListView messages = (ListView) chat.findViewById(R.id.listView);
        waitFor("the resend button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // Position 1 is the sent message, after C's message at 0; subtracting the first
                // visible position gives its child index.
                android.view.View row = messages.getChildAt(1 - messages.getFirstVisiblePosition());
                return row != null && row.findViewById(R.id.resend_btn).getVisibility() == android.view.View.VISIBLE;
            }
        });
        // signed in again (as the reconnect does), the failed message goes out
        com.raltator.jobnowchina.imkit.IMManager.getInstance().login2();
        Thread.sleep(500);
        idle();
        messages.getChildAt(1 - messages.getFirstVisiblePosition()).findViewById(R.id.resend_btn).performClick();
        waitFor("C to get the message", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "好的".equals(lastText(imMessages(c, a)));
            }
        });
    }

    @Test
    public void sendAPictureFromTheGallery() throws Exception {
        registerUser(A, PWD, 1);
        registerUser(B, PWD, 1);
        final String a = user(A).getString("identifier"), b = user(B).getString("identifier");
        imText(b, a, "发张照片");
        ChatActivity chat = openChat(A, B);
        chat.findViewById(R.id.add_btn).performClick();
        chat.findViewById(R.id.add_img_btn).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(com.raltator.jobnowchina.gallery.GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // the picked photo, as the gallery hands it back
        java.io.File photo = new java.io.File(context().getCacheDir(), "photo.png");
        // Writes a 40×30 PNG to the cache folder and hands its path back as the gallery's result.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        java.util.ArrayList<com.raltator.jobnowchina.gallery.PhotoInfo> picked = new java.util.ArrayList<com.raltator.jobnowchina.gallery.PhotoInfo>();
        picked.add(new com.raltator.jobnowchina.gallery.PhotoInfo(1, photo.getAbsolutePath()));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(com.raltator.jobnowchina.gallery.GalleryActivity.EXTRA_DATA, picked));
        waitFor("B to get the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray m = imMessages(b, a);
                // Message 1 in B's conversation is the picture, after the text at 0; its elems
                // must include one of kind image.
                return m.size() > 1 && m.getJSONObject(1).getJSONArray("elems").toString().contains("\"kind\":\"image\"");
            }
        });
        // The image is elems[1]; its url must answer 200, so the uploaded file can be fetched.
        String url = imMessages(b, a).getJSONObject(1).getJSONArray("elems").getJSONObject(1).getString("url");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
    }
}
