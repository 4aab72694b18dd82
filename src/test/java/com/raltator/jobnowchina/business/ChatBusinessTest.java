/*
 * Covers the company side of chat in Robolectric: saving a received message as a favorite, editing
 * it and sending it back, and editing a job group's notice. openChatWith logs the company in,
 * waits for its IM session, then finds the conversation row on the message tab and opens it. Both
 * tests follow one pattern: click a control, take the activity it started for a result from the
 * shadow, drive that screen, then hand its result back with receiveResult, because the screens are
 * not chained by themselves. What the other side sees is checked through imMessages and the api
 * helper.
 */
package com.raltator.jobnowchina.business;

import static com.raltator.jobnowchina.ChatTest.frame;
import static com.raltator.jobnowchina.ChatTest.imMessages;
import static com.raltator.jobnowchina.ChatTest.imText;
import static com.raltator.jobnowchina.ChatTest.lastText;
import static com.raltator.jobnowchina.ChatTest.rowOf;
import static com.raltator.jobnowchina.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.AppTestBase;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.EditFavoritesActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.FavoritesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Chat as a company: favorites. */
public class ChatBusinessTest extends AppTestBase {

    /**
     * C is the company's mobile and P the person's; both accounts use PWD, for registration and
     * for logIn alike.
     */
    static final String C = "13900000021", P = "13800000022", PWD = "secret88";

    /** From the app's start: the company logs in and opens its chat with the person. */
    ChatActivity openChatWith(String company, final String person) throws Exception {
        // The company parameter picks the account to log in, but the IM wait below reads the
        // stored record of C, so callers pass C as the company.
        HomeActivity home = logIn(company, PWD);
        // The message tab is opened only once C's user record carries a session, so its
        // conversation list has something to load.
        waitFor("IM sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return user(C).getString("session") != null;
            }
        });
        home.showTab(1);
        idle();
        // Runs main-looper tasks posted up to 600 ms ahead, so delayed work from showing the tab
        // has happened before the list is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final ListView list = (ListView) home.findViewById(R.id.msg_listView);
        waitFor("the person's row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // rowOf gives a negative index while the row is absent, so this holds only once
                // the adapter exists and lists the person or group name.
                return list.getAdapter() != null && rowOf(list, person) >= 0;
            }
        });
        int row = rowOf(list, person);
        // The ListView's children cover only the visible rows, so the adapter row is turned into a
        // child index: row 3 with first visible position 2 clicks child 1.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        final ChatActivity chat = next(home);
        final ListView messages = (ListView) chat.findViewById(R.id.listView);
        waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // More than one child is required before the chat is returned, so callers can
                // touch the first message view right away.
                return messages.getAdapter() != null && messages.getChildCount() > 1;
            }
        });
        return chat;
    }

    @Test
    public void favoriteAMessageManageAndSendIt() throws Exception {
        // The third argument sets the account kind: C registers with 2 as the company and P with 1
        // as the person.
        registerUser(C, PWD, 2);
        registerUser(P, PWD, 1);
        final String c = user(C).getString("identifier"), p = user(P).getString("identifier");
        // The message goes from the person to the company before the chat opens, so the first row
        // of the message list is this bubble.
        imText(p, c, "几点上班");
        final ChatActivity chat = openChatWith(C, P);

        // long press on the message: copy or favorite
        ListView messages = (ListView) chat.findViewById(R.id.listView);
        messages.getChildAt(0).findViewById(R.id.bubble_view).performLongClick();
        // The long-press dialog lists copy first and favorite second, so item 1 saves the message
        // as a favorite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("收藏成功!");

        // the favorites: edit the one saved, then send it to the person
        chat.findViewById(R.id.add_btn).performClick();
        chat.findViewById(R.id.favorites).performClick();
        final FavoritesActivity favorites = next(chat);
        final RecyclerView rv = (RecyclerView) favorites.findViewById(R.id.recyclerview);
        waitFor("the favorite listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                // Exactly one favorite must be listed and it must carry the saved text, so a
                // leftover favorite would fail the wait.
                return rv.getChildCount() == 1 && texts(rv).contains("几点上班");
            }
        });
        rv.getChildAt(0).performClick();
        // Item 2 of the favorite's dialog is the edit entry, which starts the edit screen for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The same intent is kept so that receiveResult below can be matched to this request.
        Intent editIntent = shadowOf(favorites).getNextStartedActivityForResult().intent;
        final EditFavoritesActivity edit = start(editIntent);
        type(edit, R.id.ed_reson, "九点上班");
        edit.onRightButtonPressed();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list)).performItemClick(null, 0, 0);
        waitForFinish("the edit saved", edit);
        // The edit screen's result is handed back by hand; without it the list would not learn of
        // the edited text.
        shadowOf(favorites).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor("the edited favorite listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return texts(rv).contains("九点上班");
            }
        });
        rv.getChildAt(0).performClick();
        // Item 0 sends the favorite: the favorites screen sets its result and finishes, which the
        // next line asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(favorites.isFinishing());
        // A fresh intent naming FavoritesActivity stands for the chat's request; the data passed
        // is the favorites screen's own result intent.
        shadowOf(chat).receiveResult(new Intent(chat, FavoritesActivity.class), Activity.RESULT_OK,
                shadowOf(favorites).getResultIntent());
        waitFor("the person to get the favorite", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Success is read from the person's side: the last IM text between p and c must be
                // the edited favorite.
                return "九点上班".equals(lastText(imMessages(p, c)));
            }
        });
    }

    /** Confirms the ActionSheetDialog the screen shows (its single item). */
    static void confirmSheet() {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list)).performItemClick(null, 0, 0);
    }

    @Test
    public void ownerEditsGroupNotice() throws Exception {
        registerUser(C, PWD, 2);
        String tokenP = registerUser(P, PWD, 1);
        // The stub creates a job whose chat group is owned by the company's uid and has the person
        // as member; the title is URL-encoded because it is Chinese.
        final long jobId = stub("/_stub/chat/job?title=" + URLEncoder.encode("发传单", "UTF-8") + "&owner="
                + user(C).getString("uid") + "&members=" + user(P).getString("uid")).getLongValue("jobId");
        // A group message from the person to the job's group id, so the group shows up as a row on
        // the company's message tab, found by its title.
        stub("/_stub/im/send?msgType=1&group=1&from=" + user(P).getString("identifier") + "&to=job" + jobId + "&text=hi");
        ChatActivity chat = openChatWith(C, "发传单");
        chat.onRightButtonPressed();
        // The chat's title button starts the group detail for a result; start opens the intent
        // taken from the shadow.
        Activity detail = start(shadowOf(chat).getNextStartedActivityForResult().intent);
        detail.findViewById(R.id.group_need_known).performClick();
        Activity notice = next(detail);
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) notice).getTitleBar().getRightTextButton().performClick();
        // The notice screen's right text button opens the editing screen, which holds both the
        // steps and the announcement header.
        final Activity edit = next(notice);

        // a new step
        edit.findViewById(R.id.ll_add_step).performClick();
        // The add-step click starts the text screen for a result; its intent is kept to return the
        // result below.
        Intent fillIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        final Activity fill = start(fillIntent);
        type(fill, R.id.ed_reson, "到店签到");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) fill).onRightButtonPressed();
        confirmSheet();
        waitForFinish("the step saved", fill);
        // The result code and data are the text screen's own, so the editor receives exactly what
        // that screen set.
        shadowOf(edit).receiveResult(fillIntent, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
        waitFor("the step listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(edit).contains("到店签到");
            }
        });

        // the announcement, from the header
        ((android.view.ViewGroup) edit.findViewById(R.id.ll_edit)).getChildAt(0).performClick();
        // The header's first child opens the same text screen, this time for the announcement.
        fillIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        final Activity ann = start(fillIntent);
        type(ann, R.id.ed_reson, "带上身份证");
        ((com.raltator.jobnowchina.ui.activity.BaseActivity) ann).onRightButtonPressed();
        confirmSheet();
        waitForFinish("the announcement saved", ann);
        // idle lets the editor process the finished screen before its texts are read.
        idle();
        assertTrue(texts(edit).contains("带上身份证"));
        // a member's group chat carries the announcement
        JSONObject open = JSONObject.parseObject("{\"id\":" + jobId + ",\"accountType\":2}");
        // The member's view is checked through the API with the person's token, asking for the
        // job's chat with accountType 2 in the body.
        assertEquals("带上身份证", api("/chat/chat", open, tokenP).getString("announcement"));
    }
}
