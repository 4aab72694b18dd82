/*
 * Shows one chat conversation, either one-to-one or group, as a list of IMMessage rows backed by
 * the IMConversation carried in the MessageListItem from the launching intent. Local history loads
 * in pages of 50, and older pages are put in front when the list settles at its top. Incoming
 * messages arrive through the IMManager listener and are appended only when their peer matches
 * this chat. Outgoing text, picked images and shared favorites are built into an IMMessage, shown
 * at once with status 0, then saved with status 1 or 2 when the send callback reports. The input
 * bar swaps between the soft keyboard and a tool panel sized to the last measured keyboard height,
 * and HTTP calls fetch leave messages, group members and job details for navigation.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ChatMessageAdapter;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.gallery.GalleryConfig;
import com.raltator.jobnowchina.gallery.GalleryFilter;
import com.raltator.jobnowchina.gallery.GalleryManager;
import com.raltator.jobnowchina.gallery.builder.GalleryBuilder;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.imkit.IMConversation;
import com.raltator.jobnowchina.imkit.IMManager;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.imkit.IMService;
import com.raltator.jobnowchina.imkit.ResultCallback;
import com.raltator.jobnowchina.model.FavoriteItem;
import com.raltator.jobnowchina.model.GroupMember;
import com.raltator.jobnowchina.model.LeaveMsg;
import com.raltator.jobnowchina.model.MessageListItem;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Home.CompanyDetailActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.activity.job.JobVerifyActivity;
import com.raltator.jobnowchina.ui.activity.jobin.JobInDetailActivity;
import com.raltator.jobnowchina.ui.activity.postjob.JobManagerActivity;
import com.raltator.jobnowchina.ui.activity.wallet.WalletActivity;
import com.raltator.jobnowchina.ui.widget.ResizeView;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.tencent.TIMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own text watcher, click handler, adapter action listener, incoming-message
 * listener and keyboard-state listener, so the adapter, ResizeView and IMManager all call back
 * into this one instance.
 */
public class ChatActivity extends BaseActivity implements
		TextWatcher ,View.OnClickListener,ChatMessageAdapter.MessageActionListener ,IMManager.MessageListener,ResizeView.OnKeyBoardChangeListener{

	/**
	 * Send types passed to onSend and branched on in buildMessage; any value other than 1, 3 or 4
	 * falls into the final branch, which polls a local image path.
	 */
	private static final int SEND_TEXT = 1;
	private static final int SEND_IMAGE = 2;
	private static final int SEND_CUSTOM = 3;
	private static final int SEND_URL_IMAGE = 4;

	/**
	 * The text typed here is the body of a SEND_TEXT message, and afterTextChanged swaps the send
	 * and add buttons according to whether it is blank.
	 */
	private EditText msgET;;
	/**
	 * Chat descriptor from the intent that supplies the peer account, title, UID and group id; it
	 * is replaced when a screen returns result code 11.
	 */
	MessageListItem item;
	private Button sendBtn;
    private ImageButton addBtn;
    ListView mListView;
    /**
     * Decides the adapter mode, which detail screen the right button opens, whether avatar taps
     * navigate, and which conversation type send opens.
     */
    private boolean isGroupChat;
    ChatMessageAdapter<IMMessage> mAdapter;
    private ImagePicker picker;
    private TextView addImgBtn;
    /**
     * Taken from item in init; send reopens it by account if it is null.
     */
    IMConversation conversation;
    private boolean isSystemMsg;
    /**
     * Set from the favorites screen in onActivityResult; SEND_CUSTOM and SEND_URL_IMAGE build
     * nothing while it is null.
     */
    private FavoriteItem favoriteItem;
    /**
     * Defaults to true when the intent lacks the extra; false hides the whole input bar.
     */
    private boolean canSendMsg;
    private int sendFlag;

    /**
     * Written into every message built by buildMessage as the receiver UID.
     */
    private long bodyId;

    /**
     * Banner filled by getLeaveMsg, whose tag holds a job id; onClick reads that tag back as a
     * Long.
     */
    View jobTitleView;

    /**
     * Page size for local history; getMessageList compares against the literal 50, so only a full
     * page sets hasNextPage.
     */
    private static final int MSG_PAGE_NUMBER = 50;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_chat);
        init();
        IntentFilter intentFilter = new IntentFilter("announcement");
        registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {

            }
        }, intentFilter);
    }

    /**
     * Opens the group or person detail screen with request code 11; a returned result code 11
     * hands back an updated item.
     */
    @Override public void onRightButtonPressed() {
        Intent intent =  new Intent(this, isGroupChat ? GroupChatDetailActivity.class : PersonChatDetailActivity.class);
        intent.putExtra("item",item);
        startActivityForResult(intent, 11);
    }

    /**
     * Peer avatar URL from the intent, given to the adapter only in one-to-one chats.
     */
    private String mAvatar;

    /**
     * Holds the keyboard height while it is shown and 0 once it hides.
     */
    private int yOff;

    /**
     * Extra-action panel under the input; setToolViewHeight gives it the keyboard height, and its
     * VISIBLE, INVISIBLE or GONE state steers onKeyBoardStateChange.
     */
    private View toolView;
	private void init() {

        jobTitleView = getView(R.id.job_title_view);

        // The queue has to exist before any gallery result arrives, since onActivityResult clears
        // and fills it.
        selectImageUri = new LinkedList<String>();
		bottomView = getView(R.id.bottom);
		mListView = (ListView)getView(R.id.listView);
        LayoutInflater from = LayoutInflater.from(this);
        View view = from.inflate(R.layout.view_foot, null);
        // With the footer after the adapter rows, position mAdapter.getCount() is the footer, so
        // scrolling there reaches the bottom; with 10 messages the footer sits at position 10.
        mListView.addFooterView(view);
        Intent intent = getIntent();
		// The intent must carry this extra; a null item makes the next line throw.
		item = (MessageListItem)intent.getSerializableExtra("MessageListItem");
        // Marks this peer as the open chat; onDestroy resets it.
        IMService.setCurrentOpenAccount(item.getToAccount());
		isGroupChat = intent.getBooleanExtra("isGroupChat", false);
        isSystemMsg = intent.getBooleanExtra("isSystemMsg",false);
        canSendMsg = intent.getBooleanExtra("canSendMsg",true);
		conversation = item.getConversation();
		// Opening the chat clears the unread count.
		conversation.markAllRead();
		setTitle(item.getTitle());
		mAvatar = intent.getStringExtra("avatar");
        mAdapter = new ChatMessageAdapter<IMMessage>(this);
        mAdapter.setListener(this);
        // One-to-one chats get the peer avatar; group chats only set the adapter's group flag.
        if (!isGroupChat){
            mAdapter.avatarUrl = mAvatar;
        }else{
            mAdapter.groupChat = true;
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops with the first row at the top and the last page was full,
                // it loads the page older than the first adapter item, using its TIMMessage as the
                // anchor.
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0 && hasNextPage) {
                    IMMessage imMessage = mAdapter.getItem(0);
                    getMessageList(imMessage.getTIMMessage());
                }
                // Image loading pauses during a fling and resumes when the list is idle; touch
                // scrolling leaves it as it was.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case SCROLL_STATE_FLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }

            // Kept current by onScroll so that onScrollStateChanged can tell whether the list is
            // at its top.
            private int firstItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
		msgET = (EditText)findViewById(R.id.send_edittext);
		msgET.addTextChangedListener(this);
        // A press on the input swaps the tool panel for the keyboard; returning false lets the
        // EditText still handle the touch and take focus.
        msgET.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    showSoftInputAndDismissMenu();
                }
                return false;
            }
        });
		sendBtn = (Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
        addBtn = (ImageButton)getView(R.id.add_btn);
        addBtn.setOnClickListener(this);
        toolView = getView(R.id.tool_view);
        addImgBtn = (TextView)getView(R.id.add_img_btn);
        addImgBtn.setOnClickListener(this);
        getView(R.id.favorites).setOnClickListener(this);
        // Person users get no favorites entry in the panel.
        if (User.getUser().isPerson())
            getView(R.id.favorites).setVisibility(View.GONE);
        final ResizeView resizeView = (ResizeView) getView(R.id.resizeView);
        resizeView.setListener(new ResizeView.Listener() {
            @Override public void onSoftKeyboardShown(int left, int top, int right, int bottom) {
                // The keyboard height is the ResizeView's bottom minus its top; above 300 px it
                // counts as shown and is stored, so top 1200 and bottom 1900 give 700, which is
                // saved and applied to the panel, while smaller values count as hidden.
                int softKeyboardHeight = (bottom - top);
                if (softKeyboardHeight > 300){
                    mShowSoftInput = true;
                    Logger.error("", "softKeyboardHeight  =  "+softKeyboardHeight);
                    PreferenceUtil.saveKeyboardHeight(softKeyboardHeight);
                    setToolViewHeight(softKeyboardHeight);
                }else{
                    mShowSoftInput =  false;
                }
            }
        });
        resizeView.setOnKbdStateListener(this);
        // Applies the stored height at start, so the panel can match the keyboard before the
        // keyboard opens this session; a stored 0 is ignored.
        setToolViewHeight(PreferenceUtil.getKeyboardHeight());
        // System-message chats and chats that cannot send both hide the input bar; system chats
        // also lose the right button.
        if (isSystemMsg)
            changeSystemMsgView();
        if (!canSendMsg)
            bottomView.setVisibility(View.GONE);
        // Registered here and removed in onDestroy.
        IMManager.getInstance().addMessageListener2(this);
        // A null anchor loads the newest page.
        getMessageList(null);
		addKeyboardObserverOnView(mListView);
        // Group chats refresh the stored member table that onAvatar and the adapter rely on.
        if(isGroupChat)
            matchAvatar();
	}

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onCreate, so the views getLeaveMsg fills already exist.
        getLeaveMsg();
    }

    private void changeSystemMsgView() {
        bottomView.setVisibility(View.GONE);
        getTitleBar().getRightButton().setVisibility(View.GONE);
    }

    @Override public void onKeyboardShow(int height) {
        super.onKeyboardShow(height);
        yOff = AppUtils.getKeyboardHeight(this);
    }

    @Override public void onKeyboardHide(int height) {
        super.onKeyboardHide(height);
        yOff = 0;
    }

    private int getLocalKeyBoardHeight() {
        // Reads the stored keyboard height through the overload that takes a key and a default of
        // 0.
        return PreferenceUtil.getKeyboardHeight("",0);
    }
	/**
	 * True when the last ResizeView measurement exceeded 300 px; cleared when a tap outside hides
	 * the keyboard or the panel gives way to the keyboard, and read by onKeyBoardStateChange.
	 */
	boolean mShowSoftInput;
    final void setToolViewHeight(int h) {
        // 0 means no height was ever measured, so the layout height is left as it is; the cast
        // needs the panel's parent to be a LinearLayout.
        if (h!=0){
            ((LinearLayout.LayoutParams) toolView.getLayoutParams()).height = h;
        }
    }

	/**
	 * True when the last loaded page held a full 50 messages, which allows another load at the
	 * top.
	 */
	boolean hasNextPage;

	private void loadDataFromDB(){

	}

	final boolean isSetAdapter(){
		// The adapter is attached only when the first data arrives, so this separates first setup
		// from later refreshes.
		return mListView.getAdapter() != null;
	}

	/**
	 * Loads up to 50 local messages older than the given anchor, or the newest when it is null,
	 * and puts them in front of the adapter's list.
	 */
	final void getMessageList(TIMMessage message){
        conversation.getLocalMessages(MSG_PAGE_NUMBER, message, new ResultCallback<List<IMMessage>>() {
            @Override public void onDone(List<IMMessage> resultDatas, String strErr) {
                // A null or empty result returns early and leaves hasNextPage as it was.
                if (resultDatas == null || resultDatas.size() == 0) return;
                final int originCount = resultDatas.size();
                hasNextPage = originCount == 50;
                mAdapter.add(0,resultDatas);
                if (!isSetAdapter()) {
                    mListView.setAdapter(mAdapter);
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    // Selecting originCount on first load puts the footer, the row after all
                    // loaded messages, in view, so the chat opens at the bottom.
                    mListView.setSelection(originCount);
                    mListView.post(new Runnable() {
                        @Override public void run() {
                        }
                    });
                }else {
                    mAdapter.reload();
                    // On later pages the row that was first moves to index originCount; with 50
                    // older messages added it is now at 50, and selecting it keeps the view where
                    // the user was.
                    mListView.setSelection(originCount);
                }
            }
        });
	}


    private void getLeaveMsg(){
        // A zero UID means there is nothing to fetch.
        if (item.getToUID()==0) return;
        JSHttp http = new JSHttp();
        http.putToBody("toSystemUid", item.getToUID());
        http.post("/favorites/getMessageByJobId", Resp.LeaveMsgListResp.class, new JSHttp.PostResponseListener() {
            @Override public void onPostResponse(JSHttp http,  JSHttp.ApiResponse c) {
                try {
                    Resp.LeaveMsgListResp resp = (Resp.LeaveMsgListResp)c;
                    if (resp.success){
                        List<LeaveMsg> leaveMsgList = resp.leaveMsgList;
                        // The same 10 dp radius fills all eight values, an x and y radius for each
                        // of the four corners.
                        int radius = DisplayUtils.dpToPx(10.0F);
                        if (!AppUtils.isCollectionEmpty(leaveMsgList)){
                            boolean hasBusinessLeaveMsg = false;
                            // In the customer version the first leave message with non-empty
                            // content fills the rounded white card, and the loop stops there.
                            if (User.isCustomerVersion()){
                                for (LeaveMsg leaveMsg : leaveMsgList){
                                    if (!TextUtils.isEmpty(leaveMsg.content)){
                                        View content = getView(R.id.content);
                                        content.setVisibility(View.VISIBLE);
                                        TextView title = (TextView)getView(R.id.title);
                                        TextView msg = (TextView)getView(R.id.msg);
                                        content.setBackgroundDrawable(AppUtils.createRoundedDrawable(getResources().getColor(R.color.white),
                                                new float[]{radius, radius, radius, radius, radius, radius, radius, radius}));
                                        title.setText(leaveMsg.title);
                                        msg.setText(leaveMsg.content);
                                        hasBusinessLeaveMsg = true;
                                        break;
                                    }
                                }
                            }
                            // Otherwise the first entry's job id and title fill the job banner,
                            // but only while it is still hidden, so a later call does not
                            // overwrite it.
                            if (!hasBusinessLeaveMsg){
                                if (jobTitleView.getVisibility() == View.GONE){
                                    jobTitleView.setTag(leaveMsgList.get(0).jobId);
                                    jobTitleView.setVisibility(View.VISIBLE);
                                    getTextView(R.id.jobTitle).setText(leaveMsgList.get(0).title);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex){
                    // Any failure, including a response of another type, is logged and leaves the
                    // views as they were.
                    Logger.error("", ex.getMessage());
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.job_title_view:
                // The tag set by getLeaveMsg supplies the job id; flag 2 opens the job manager
                // screen.
                loadJob((Long)v.getTag(),2);
                break;
			case R.id.send_btn:
                onSend(SEND_TEXT);
				break;
            case R.id.add_btn:{
                // The pan mode with the keyboard hidden is set before the panel shows, so the
                // window does not resize while the keyboard closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                showBottomMenu(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }break;
            case R.id.add_img_btn:{
                goToGallary();
            }
            break;
            case R.id.favorites:
                // 65535 is the request code onActivityResult checks for a chosen favorite.
                startActivityForResult(new Intent(this, FavoritesActivity.class), 65535);
                break;
		}
	}

    private View bottomView;


    /**
     * GONE removes the panel's space, while invibleBottomMenu below uses INVISIBLE, which keeps
     * it.
     */
    public void showBottomMenu(boolean show){
        toolView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    public void invibleBottomMenu(){
        toolView.setVisibility(View.INVISIBLE);
    }
    /**
     * Builds a message of the given type, shows it at once with status 0, scrolls to the footer,
     * sends it and clears the input.
     */
    final void onSend(int type){
        try {
            final IMMessage message = buildMessage(type);
            // A null message, from a favorite type with no favorite chosen, leaves everything
            // unchanged.
            if (message != null) {
                mAdapter.add(message);
                if (!isSetAdapter()){
                    mListView.setAdapter(mAdapter);
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }else{
                    mAdapter.notifyDataSetChanged();
                }
                mListView.smoothScrollToPosition(mAdapter.getCount());
                send(message);
                // The input is cleared only after buildMessage read it, and clearing it makes
                // afterTextChanged show the add button again.
                msgET.setText("");
            }
        }
        catch (Exception ex){
            // Failures such as an empty image queue are logged and nothing is sent.
            Logger.error("", ex.getMessage());
        }
    }

    /**
     * Absolute paths of picked images; each SEND_IMAGE build polls one path off the head.
     */
    LinkedList<String> selectImageUri;
    /**
     * Sends on the current conversation, reopening it as a group or one-to-one chat when it is
     * null.
     */
    private void send(final IMMessage message){
        if (conversation==null){
            if (isGroupChat)
                conversation = IMConversation.openGroup(item.getToAccount());
            else
                conversation = IMConversation.openC2C(item.getToAccount());
        }
        conversation.sendMessage(message, new ResultCallback<String>() {
            @Override public void onDone(String result, String errorMsg) {
                // A null error string is the only sign of success; only then is the conversation
                // marked read again.
                if (errorMsg==null){
                    conversation.markAllRead();
                }
                onDoneAction(errorMsg==null,message);
            }
        });
    }

    /**
     * Marks the message status 1 on success or 2 on failure, saves it and refreshes the list.
     */
    final void onDoneAction(boolean success,IMMessage message){
        try {
            if (success)
                message.setStatus(1);
            else
                message.setStatus(2);
            message.save();
            // The refresh is posted through runOnUiThread so the adapter is redrawn on the main
            // thread whichever thread the callback runs on.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

	/**
	 * Builds an unsent IMMessage for the given send type from the input text, the chosen favorite
	 * or the next queued image path.
	 */
	private IMMessage buildMessage(int type){
		IMMessage message = new IMMessage();
		if (type == SEND_TEXT) {
			message.setContent(msgET.getText().toString());
			message.setType(1);
		} else if (type == SEND_CUSTOM) {
            if (favoriteItem == null)
                return null;
            // The custom payload carries the favorite's id, its comma-separated images and its
            // text, alongside fixed type and text labels.
            JSONObject object = new JSONObject();
            object.put("type", "Favorite");
            object.put("text", "工作引导");
            object.put("id", favoriteItem.getId());
            object.put("imageUrl", favoriteItem.getImages());
            object.put("content", favoriteItem.getText());
            message.setCustomString(object.toJSONString());

            message.setTitle("工作引导");
            if (!TextUtils.isEmpty(favoriteItem.getImages())){
                // For images "a.jpg,b.jpg" the thumbnail is "a.jpg", while the full list is kept
                // below for the detail screen.
                message.setImageUri(favoriteItem.getImages().split(",")[0]); //只取第一张作为缩略图
            }

            //abstract
            message.setContent(favoriteItem.getText());

            //build favorite
            message.setImageUriList(favoriteItem.getImages());
            message.setType(9);
        }else if (type == SEND_URL_IMAGE){
            if (favoriteItem == null)
                return null;
            // If the favorite's images are null the split throws, the error is printed, and the
            // message is still returned without an image.
            try {
                message.setContent("[图片]");
                message.setType(22);
                message.setImageUri(favoriteItem.getImages().split(",")[0]); //只取第一张作为缩略图
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        } else{
            message.setContent("[图片]");
            message.setType(2);
            // Polls the queue head filled in onActivityResult; a null path makes the File
            // constructor throw, which onSend catches.
            String pathURL = selectImageUri.poll();
            message.setImageUri(Uri.fromFile(new File(pathURL)).toString());
            message.setImageAbsPath(pathURL);
        }
        message.setCreatTime(System.currentTimeMillis());
        message.setSenderUid(User.getUser().getCurUid());
        message.setReceiverUid(bodyId);
		message.setPeer(item.getToAccount());
        // Status 0 marks it pending until onDoneAction sets 1 or 2.
        message.setStatus(0);

		return message;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
        // Whitespace counts as empty, so "  " shows the add button instead of send.
        if (s.toString().trim().length() == 0){
            sendBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        }else{
            sendBtn.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        }
	}

    @Override
    public void onMessage(IMMessage message) {
        // Any incoming message marks this conversation read, even one for another peer.
        if (conversation!=null){
            conversation.markAllRead();
        }
        // Only messages whose peer is this chat's account are appended and scrolled to.
        if (item.getToAccount().equals(message.getPeer())){
            mAdapter.add(message);
            mAdapter.reload();
            mListView.smoothScrollToPosition(mAdapter.getCount());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        // On each press a tap outside the bottom bar closes the panel; a tap on the send button
        // then passes through untouched so the keyboard stays open for the next message.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (toolView.getVisibility()==View.VISIBLE){
                if (!AppUtils.isPointInView(bottomView, event.getX(), event.getY())){
                    showBottomMenu(false);
                }
            }
            View v = getCurrentFocus();
            if (AppUtils.isPointInView(sendBtn, event.getX(), event.getY()))
                return super.dispatchTouchEvent(event);
            // A tap outside a focused EditText hides the keyboard and panel, unless it lands on
            // the add button or the panel, whose own handlers manage the keyboard.
            if (isShouldHideInput(v, event)) {
                if (AppUtils.isPointInView(addBtn, event.getX(), event.getY()))
                    return super.dispatchTouchEvent(event);
                if (AppUtils.isPointInView(toolView, event.getX(), event.getY()))
                    return super.dispatchTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Switches back to resize mode before hiding the keyboard, so the list takes
                    // the freed space.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mShowSoftInput = false;
                    showBottomMenu(false);
                }
            }
            ret = super.dispatchTouchEvent(event);
        } else {
            // Non-press events go straight to the window and fall back to onTouchEvent.
            ret = this.getWindow().superDispatchTouchEvent(event) || this.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch falls outside it; a null or
        // non-EditText focus gives false.
        boolean ret = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            ret = !AppUtils.isPointInView(v, event.getX(), event.getY());
        }
        return ret;
    }


    /**
     * Shows the row's progress indicator and resends the same message object, so onDoneAction
     * updates its stored status.
     */
    @Override public void resend(int position) {
        try {
            // Turns an adapter position into a child index among the visible rows: position 12
            // with row 8 first visible and no headers gives child 4.
            int position1 = position - mListView.getFirstVisiblePosition() + mListView.getHeaderViewsCount();
            View view = mListView.getChildAt(position1);
            ChatMessageAdapter.ChatViewHolder viewHolder = (ChatMessageAdapter.ChatViewHolder)view.getTag();
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.resendButton.setVisibility(View.GONE);
            final IMMessage chatMessage = mAdapter.getItem(position);
            send(chatMessage);
        }
        catch (Exception ex){
            // A row scrolled out of view gives a null child; the error is printed and nothing is
            // resent.
            ex.printStackTrace();
        }
    }

    /**
     * Routes a tap by message type: 2 opens the image viewer, 9 the favorite detail, while 25 and
     * 24 open wallet or job screens only when the message allows jumping and the app version
     * matches.
     */
    @Override public void onPressed(int position) {
        try {
            IMMessage chatMessage = mAdapter.getItem(position);
            if (chatMessage.getType() == 2) {
                Intent intent = new Intent(this, ImageDetailActivity.class);
                intent.putExtra("showIndex", false);
                // The viewer gets a single-item list with this message's image URI.
                ArrayList<String> strings = new ArrayList<String>();
                strings.add(chatMessage.getImageUri());
                intent.putExtra("URLS", strings);
                startActivity(intent);
            }else if (chatMessage.getType() == 9){
                Intent intent = new Intent(this,FavoriteDetailActivity.class);
                // Rebuilds a favorite from the message's stored image list and content, since the
                // message carries no favorite object.
                FavoriteItem item = new FavoriteItem();
                item.setImages(chatMessage.getImageUriList());
                item.setText(chatMessage.getContent());
                intent.putExtra("item",item);
                startActivity(intent);
            }else if (chatMessage.getType() == 25){
                if (chatMessage.canJump() && User.isCustomerVersion()){
                    // One fixed link point opens the wallet; any other reads jobId from the
                    // message's JSON content and opens the job with flag 1.
                    if ("我的钱包(显示金额)".equals(chatMessage.getLinkPoint()))
                        startActivity(new Intent(this, WalletActivity.class));
                    else {
                        loadJob(JSONObject.parseObject(chatMessage.getContent()).getLongValue("jobId"), 1);
                    }
                }
            }else if (chatMessage.getType() == 24){
                if (chatMessage.canJump() && User.isBusinessVersion()) {
                    // One fixed link point opens the job with flag 3, which chooses by job status;
                    // any other uses flag 2.
                    if ("080401".equals(chatMessage.getLinkPoint())){
                        loadJob(JSONObject.parseObject(chatMessage.getContent()).getLongValue("jobId"), 3);
                    }else{
                        loadJob(JSONObject.parseObject(chatMessage.getContent()).getLongValue("jobId"), 2);
                    }

                }
            }
        }
        catch (Exception ex){
            Logger.error("", ex.getMessage());
        }
    }



    /**
     * Only group chats navigate: the sender's stored member row picks a person screen for role 1
     * and a company screen for any other role.
     */
    @Override public void onAvatar(int position) {
        try {
            if (isGroupChat) {
                // Reads the member table filled by matchAvatar; a missing row throws and is
                // logged.
                GroupMember item1 = DB.selectOneItem("", GroupMember.class, " toAccount = ? ", mAdapter.getItem(position).getSender());
                if (item1.getCurrentRole() == 1) {
                    Intent intent = new Intent(this, PersonDetailActivity.class);
                    Person p = new Person();
                    p.uid = item1.getUid();
                    intent.putExtra("person", p);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CompanyDetailActivity.class);
                    intent.putExtra("userId", item1.getUid());
                    startActivity(intent);
                }
            }
        }
        catch (Exception ex){
            Logger.error("", ex.getMessage());
        }
    }

    @Override public void onLongPressed(int position,boolean canCopy) {
        showCopyDialog(position,canCopy);
    }

    /**
     * Offers copy when the row allows it, and favoriting when the message was sent and the user is
     * a company; with neither the dialog is skipped.
     */
    private void showCopyDialog(final int position,final boolean canCopy) {
        final IMMessage item = mAdapter.getItem(position);
        List<String> s = new ArrayList<String>();
        if (canCopy)
            s.add("复制");
        if (item.getStatus() == 1 && User.getUser().isCompnay())
            s.add("收藏");
        if (s.size()==0)
            return;
        String[] strings = s.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle("")
                .setItems(strings, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is copy only when copy was offered, otherwise it is favorite;
                        // index 1 can only be favorite.
                        if (which == 0) {
                            if (canCopy)
                                AppUtils.copyToClipboard(item.getContent(), ChatActivity.this);
                            else
                                favorit(item);
                        } else {
                            favorit(item);
                        }
                    }
                }).show();
    }

    /**
     * Saves a message as a favorite on the server and toasts the outcome.
     */
    final void favorit(IMMessage item) {
        showLoading();
        JSHttp jsHttp = new JSHttp();
        String content = item.getContent();
        String imageUri = item.getImageUriList();
        // Image messages send empty content and their single image URI instead of the image list.
        if (item.getType() == 2) {
            content = "";
            imageUri =  item.getImageUri();
        }
        jsHttp.putToBody("content", content);
        jsHttp.putToBody("imageUrl", imageUri);
        jsHttp.post("/favorites/saveFavoritesEdit", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override public void onPostResponse(JSHttp http,  JSHttp.ApiResponse c) {
                // The loading indicator is hidden on every response, success or not.
                hideLoading();
                if (c.success)
                    toast("收藏成功!");
                else{
                    toast(c.msg);
                }
            }
        });
    }

    /**
     * Each call makes a new picker, which onActivityResult later uses for results that no other
     * branch matches.
     */
    private void goToGallary(){
        picker = new ImagePicker(this);
        GalleryConfig.Builder builder = new GalleryConfig.Builder();
        // Up to 20 images with a camera option, opened with request code 11.
        builder.setMaxCount(20);
        builder.setShowCamera(true);
        GalleryConfig galleryConfig = builder.build();
        GalleryManager.setup(new GalleryBuilder(this)
                .setConfig(galleryConfig)
                .setFilter(new GalleryFilter(false, true))
                .build());
        GalleryManager.open(11, galleryConfig, null);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen favorite with no images is sent as plain text; with images it goes as a custom
        // message, and empty text gets a placeholder first.
        if (requestCode == 65535 && resultCode == Activity.RESULT_OK){
            favoriteItem = (FavoriteItem)data.getSerializableExtra("Favorite");
            if (TextUtils.isEmpty(favoriteItem.getImages())){
                msgET.setText(favoriteItem.getText());
                onSend(SEND_TEXT);
            }else{
                if (TextUtils.isEmpty(favoriteItem.getText())){
                    favoriteItem.setText("[图片]");
                    onSend(SEND_CUSTOM);
                }
                else
                onSend(SEND_CUSTOM);
            }
        }else if(resultCode==999){
            mAdapter.removeAll();
            mAdapter.reload();
        }else if (resultCode == 11){
            item = (MessageListItem)data.getSerializableExtra("item");
        }else{
            if (picker!=null){
                // Each picked image is queued and sent at once, so every onSend polls the path
                // just added.
                selectImageUri.clear();
                picker.handleResult(requestCode, resultCode, data, new ImagePicker.ImagePickListener() {
                    @Override public void onImagePicked(Bitmap b, String absPath) {
                        selectImageUri.add(absPath);
                        onSend(SEND_IMAGE);
                    }
                });
            }
        }
    }

    /**
     * Handles only state -1; other states are ignored.
     */
    @Override public void onKeyBoardStateChange(int state) {
        switch (state){
            case -1:{
                // keyboard hidden
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.isActive();
                // Goes on only when the panel is INVISIBLE, or GONE while the keyboard is not
                // flagged as shown; in every other case the panel stays as it is.
                if (toolView.getVisibility()!=View.INVISIBLE && (mShowSoftInput || toolView.getVisibility()!=View.GONE))
                    return;
                // Restores resize mode, pauses 100 ms, then removes the panel so the list reclaims
                // its space.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                toolView.setVisibility(View.GONE);
            }break;
        }
    }

    /**
     * Fetches the group's members from the server and replaces this group's stored member rows
     * with them.
     */
    private void matchAvatar(){
        JSHttp http = new JSHttp();
        http.putToBody("id", item.getGroupId());
        http.post("/chat/members", Resp.MemberListResp.class, new JSHttp.PostResponseListener() {
            @Override public void onPostResponse(JSHttp http,  JSHttp.ApiResponse c) {
                try {
                    Resp.MemberListResp resp = (Resp.MemberListResp)c;
                    if (resp.success){
                        // Old rows for this group account are deleted before saving, so members
                        // who left do not linger.
                        DB.deleteAllWithCondition(GroupMember.class," groupAccount = ? ",item.getToAccount());
                        for (GroupMember member : resp.list){
                            member.setGroupAccount(item.getToAccount());
                        }
                        DB.saveAll(resp.list);
                        // The reload lets rows resolve avatars from the new member table.
                        mAdapter.reload();
                    }
                }
                catch (Exception ex){
                    Logger.error("", ex.getMessage());
                }
            }
        });
    }

    /**
     * Only acts while the panel is visible: it switches to pan mode, pauses 100 ms, focuses the
     * input and forces the keyboard open.
     */
    final void showSoftInputAndDismissMenu() {
        if (toolView.getVisibility()==View.VISIBLE){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            mShowSoftInput = false;
            msgET.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(msgET, InputMethodManager.SHOW_FORCED);
            // INVISIBLE keeps the panel's space under the keyboard and is the state that lets
            // onKeyBoardStateChange remove it later.
            invibleBottomMenu();
        }
    }

    /**
     * True focuses the input; false moves focus to the add button through touch-mode focus.
     */
    public void focusToInput(boolean editFocus) {
        if (editFocus){
            msgET.requestFocus();
        }else{
            addBtn.requestFocusFromTouch();
        }
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in init and resets the open account set there.
        IMManager.getInstance().removeMessageListener2(this);
        IMService.setCurrentOpenAccount("");
    }

    /**
     * Fetches a job and opens a screen chosen by flag: 1 the job-in detail, 2 the job manager, 3
     * the manager when status is 5 or higher and the verify screen otherwise, so status 3 opens
     * verify.
     */
    private void loadJob(long jobId, final int flag){
        JSHttp http = new JSHttp();
        http.putToBody("jobId",jobId);
        http.post("/job/getJobDetail", Resp.JobDetailResp.class, new JSHttp.PostResponseListener() {
            @Override public void onPostResponse(JSHttp http, JSHttp.ApiResponse c) {
                try {
                    Intent intent = null;
                    Resp.JobDetailResp resp = (Resp.JobDetailResp)c;
                    if (resp.success){
                        switch (flag){
                            case 1:
                                intent = new Intent(ChatActivity.this, JobInDetailActivity.class);
                                break;
                            case 2:
                                intent = new Intent(ChatActivity.this, JobManagerActivity.class);
                                break;
                            case 3:{
                                if (resp.job.getStatus()>=5){
                                    intent = new Intent(ChatActivity.this, JobManagerActivity.class);
                                }else{
                                    intent = new Intent(ChatActivity.this,JobVerifyActivity.class);
                                }
                                break;
                            }
                            // Any other flag opens nothing.
                            default:
                        }
                        if (intent!=null){
                            intent.putExtra("job",  resp.job);
                            startActivity(intent);
                        }
                    }else{
                        // A failed response shows the server message instead of navigating.
                        toast(resp.msg);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }
}
