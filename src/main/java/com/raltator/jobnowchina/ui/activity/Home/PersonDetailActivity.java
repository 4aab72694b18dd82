/*
 * Shows a profile screen for either a job-seeker intent or a person, chosen by the type of the
 * "person" extra. Loading waits until the window is attached: intent mode posts the intent-detail
 * query, and person mode posts the person-detail query plus, for logged-in non-company users, a
 * friend-status query. The shared fields uid, person and loadSuc are filled in by those callbacks
 * and then read by the click handler. Clicks do nothing until one detail load has succeeded, and
 * the send button's action depends on the mode and the friend state.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp.ChatResp;
import com.raltator.jobnowchina.model.Resp.FriendStatusResp;
import com.raltator.jobnowchina.model.Resp.PersonDetailResp;
import com.raltator.jobnowchina.model.Resp.PersonIntentResp;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.Login.LoginActivity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity;
import com.raltator.jobnowchina.ui.activity.common.Html5Activity.Params;
import com.raltator.jobnowchina.ui.activity.postjob.JobListForInviteActivity;
import com.raltator.jobnowchina.ui.activity.resume.MyResumeActivity;
import com.raltator.jobnowchina.ui.activity.workpartner.ChatActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Friend relation codes compared against FriendStatusResp.status in getFriendStatus; the
	 * server may also return -1, which hides the send button.
	 */
	public static final int NOT_FRIEND = 0;
	public static final int APPLYING = 1;
	public static final int AGREED = 2;
	public static final int REFUSED = 3;
	public static final int BE_APPLYED = 4;

	URLImageView avatar;
	private LinearLayout ll_intent_view;

	/**
	 * Set only in intent mode; its id is the key for the intent-detail query.
	 */
	private JobIntent jobIntent;
	Person person;
	/**
	 * Selects the mode: true when the extra was a Person, false when it was a JobIntent.
	 */
	private boolean isPerson = false;
	/**
	 * Becomes true only when the friend status comes back as AGREED, which switches the send
	 * button from adding a friend to opening a chat.
	 */
	boolean isFriend = false;
	/**
	 * Id of the viewed user, passed to every request and child screen. In person mode it starts as
	 * person.uid. In intent mode it stays 0 until the intent response supplies systemUid, so the
	 * resume link refuses to open before then.
	 */
	long uid = 0;
	/**
	 * Set by a successful detail response in either mode; onClick ignores every click while it is
	 * false.
	 */
	boolean loadSuc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		final Serializable obj = getIntent().getSerializableExtra("person");

		// A null extra also fails both instanceof tests below and reaches the final else, which
		// finishes and returns before initView runs.
		if (obj == null) {
			finish();
		}

		if (obj instanceof JobIntent) {
			jobIntent = (JobIntent) obj;

			setTitle(getString(R.string.intent_detail));

		} else {
			if (obj instanceof Person) {
				isPerson = true;
				person = (Person) obj;
				uid = person.uid;
				setTitle(getString(R.string.person_detail));
			} else {
				finish();
				return;
			}
		}

		initView();
	}

	private void initView() {
		avatar = (URLImageView) findViewById(R.id.avatar);

		ll_intent_view = (LinearLayout) findViewById(R.id.ll_intent_view);

		findViewById(R.id.btn_send).setOnClickListener(this);

		findViewById(R.id.ll_post).setOnClickListener(this);
		findViewById(R.id.ll_joinin).setOnClickListener(this);

		findViewById(R.id.ll_view_resume).setOnClickListener(this);
		findViewById(R.id.ll_view_credit).setOnClickListener(this);

		// The intent-location row only applies to intent mode, so person mode hides the whole
		// block up front.
		if (isPerson) {
			ll_intent_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Requests start here rather than in onCreate. In intent mode, the send button is
		// relabelled as an invite action.
		if (!isPerson) {
			loadIntent();
			getButton(R.id.btn_send).setText(getString(R.string.invite));
		} else {
			// Logged-out users and company accounts get no send button, so the person-mode button
			// handler in onClick is only reachable by logged-in personal users.
			if (User.isLogined()) {
				if (User.getUser().isCompnay()) {
					getButton(R.id.btn_send).setVisibility(View.GONE);
				} else {
					getFriendStatus();
				}
			} else {
				getButton(R.id.btn_send).setVisibility(View.GONE);
			}
			// The friend-status and detail requests are posted one after the other without
			// waiting, so their callbacks may arrive in either order.
			load();
		}
	}

	private void getFriendStatus() {
		if (person == null) {
			return;
		}

		JSHttp http = new JSHttp();
		// uid still equals person.uid from onCreate at this point, because load() has not yet
		// replaced it.
		http.putToBody("id", uid);
		http.post("/friend/status", FriendStatusResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse responseObj) {
				if (responseObj.success) {
					FriendStatusResp resp = (FriendStatusResp) responseObj;

					Button btn_send = getButton(R.id.btn_send);

					switch (resp.status) {
					case -1:
						btn_send.setVisibility(View.GONE);
						break;
					case NOT_FRIEND:
					// Not yet friends, refused, or having received an application all offer the
					// add-friend action. A pending own application shows a disabled waiting label.
					case REFUSED:
					case BE_APPLYED:
						btn_send.setText(getString(R.string.add_friend));
						break;
					case APPLYING:
						btn_send.setText(getString(R.string.waiting_verify));
						btn_send.setEnabled(false);
						break;
					case AGREED:
						isFriend = true;
						btn_send.setText(getString(R.string.send_msg));
						break;
					}

				} else {
					toast(responseObj.msg);
				}
			}
		});
	}

	private void loadIntent() {
		if (jobIntent != null) {
			JSHttp http = new JSHttp();
			http.putToBody("id", jobIntent.id);
			http.post("/person/personalIntentionDetailsQuery", PersonIntentResp.class, new PostResponseListener() {
				@Override
				public void onPostResponse(JSHttp http, ApiResponse responseObj) {
					if (responseObj.success) {

						loadSuc = true;

						PersonIntentResp resp = (PersonIntentResp) responseObj;
						JobIntent intent = resp.intent;

						if (intent != null) {
							// Replaces the initial 0, giving the later invite, resume, credit and
							// job-list actions a real user id.
							uid = intent.systemUid;
							avatar.setUrlString(intent.avater_url);
							getTextView(R.id.name).setText(TextUtils.isEmpty(intent.fullName) ? "" : intent.fullName);
							// getGender returns a string resource id. The age comes straight from
							// the intent, joined to the gender with a full-width space.
							getTextView(R.id.gender_age).setText(getString(intent.getGender()) + "　" + intent.age + "岁");
							getTextView(R.id.vip).setText("VIP " + intent.vip);
							if (!TextUtils.isEmpty(intent.lastOnlineTimeStr)) {
								getTextView(R.id.local_str).setText(intent.lastOnlineTimeStr);
							} else {
								getTextView(R.id.local_str).setVisibility(View.GONE);
							}
							getTextView(R.id.auth).setVisibility(
									intent.authStatus == 1 ? View.VISIBLE : View.GONE);
							getTextView(R.id.intro).setText(intent.introduction);
							getTextView(R.id.intentlocation).setText(intent.address);

							FlowLayout flowLayout = (FlowLayout) findViewById(R.id.flowlayout1);
							List<String> intentTagList = new ArrayList<String>();
							// Tag objects are reduced to their names because
							// FlowLayout.addDisplayAll takes plain strings, drawn here in the
							// orange text colour.
							for (Tag tag : intent.intentionTag) {
								intentTagList.add(tag.getName());
							}

							flowLayout.addDisplayAll(intentTagList, R.color.color_orange_text);

							FlowLayout flowLayout2 = (FlowLayout) findViewById(R.id.flowlayout2);
							List<String> ablitityList = new ArrayList<String>();
							for (Tag tag : intent.advantageTag) {
								ablitityList.add(tag.getName());
							}

							flowLayout2.addDisplayAll(ablitityList, R.color.color_orange_text);

							getTextView(R.id.post_job_x).setText(
									getString(R.string.post_job_x, intent.jobRelease));
							getTextView(R.id.join_job_x).setText(
									getString(R.string.join_job_x, intent.jobParticipant));
						}

					} else {
						toast(responseObj.msg);
					}
				}
			});
		}
	}

	private void load() {
		JSHttp http = new JSHttp();
		// Reads person.uid, so this is only called in person mode, where onCreate guaranteed
		// person was set.
		http.putToBody("userId", person.uid);
		http.post("/person/info/getPersonDetail", PersonDetailResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse responseObj) {
				if (responseObj.success) {

					loadSuc = true;

					PersonDetailResp resp = (PersonDetailResp) responseObj;
					Person intent = resp.intent;
					// The response object replaces the Person passed in, so later reads of person
					// see the server copy.
					person = resp.intent;

					if (intent != null) {
						uid = intent.uid;
						getTextView(R.id.name).setText(TextUtils.isEmpty(intent.fullName) ? "" : intent.fullName);
						// Unlike intent mode, the age here is derived from the birthday field
						// through AppUtils.getAgeFromBirthTime.
						getTextView(R.id.gender_age).setText(
								getString(intent.getGender()) + "　"
										+ AppUtils.getAgeFromBirthTime(intent.l_birthday) + "岁");
						getTextView(R.id.vip).setText("VIP " + intent.vip);
						getTextView(R.id.auth).setVisibility(
								intent.authStatus == 1 ? View.VISIBLE : View.GONE);

						if (!TextUtils.isEmpty(intent.lastLocation)) {
							getTextView(R.id.local_str).setText(intent.lastLocation);
						} else {
							getTextView(R.id.local_str).setVisibility(View.GONE);
						}

						getTextView(R.id.intro).setText(intent.introduction);
						// Person mode has no intent location, so this row is hidden even though
						// its parent block was already hidden in initView.
						getTextView(R.id.intentlocation).setVisibility(View.GONE);

						getTextView(R.id.post_job_x).setText(
								getString(R.string.post_job_x, intent.jobRelease));
						getTextView(R.id.join_job_x).setText(
								getString(R.string.join_job_x, intent.jobParticipant));

						avatar.setUrlString(intent.avatar);
					}

				} else {
					toast(responseObj.msg);
				}
			}
		});
	}

	private void addFriend() {
		JSHttp http = new JSHttp();
		http.putToBody("id", uid);
		http.post("/friend/apply", SimpleResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse responseObj) {
				if (responseObj.success) {
					toast("添加成功");
					// Disabling the button after a successful application prevents a second apply
					// request from this screen.
					getButton(R.id.btn_send).setEnabled(false);
				} else {
					toast(responseObj.msg);
				}
			}
		});
	}

	private void sendMsg() {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("id", uid);
		// accountType 1 is sent along with the target id. The chat item returned by the server
		// supplies both the list item and its avatar for ChatActivity.
		http.putToBody("accountType", 1);
		http.post("/chat/chat", ChatResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse responseObj) {
				// The loading indicator is hidden before the success check, so it also clears when
				// the request fails.
				hideLoading();
				if (responseObj.success) {
					ChatResp resp = (ChatResp) responseObj;
					Intent intent = new Intent(PersonDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("MessageListItem", resp.chatItem);
					intent.putExtra("avatar", resp.chatItem.getAvatar());
					// The chat item is saved before the chat screen opens.
					resp.chatItem.save();
					startActivity(intent);
				} else {
					toast(responseObj.msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Both job-list rows pass uid, so clicks are dropped until a detail response has supplied
		// the correct id.
		if (!loadSuc) {
			return;
		}

		switch (v.getId()) {
		case R.id.ll_post: {
			Intent intent = new Intent(this, JobPostListActivity.class);
			intent.putExtra("userId", uid);
			// The same JobPostListActivity serves both lists; the "type" extra ("post" or
			// "joinin") chooses which jobs it shows for userId.
			intent.putExtra("type", "post");
			startActivity(intent);
		}
			break;
		case R.id.ll_joinin: {

			Intent intent = new Intent(this, JobPostListActivity.class);
			intent.putExtra("userId", uid);
			intent.putExtra("type", "joinin");
			startActivity(intent);
		}
			break;
		case R.id.ll_view_resume:
			// Both conditions are required. Logged-out users get the login prompt, and a uid of 0
			// means no user id is known yet.
			if (checkUserIsLogined() && uid != 0) {
				Intent intent = new Intent(this, MyResumeActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
			break;

		case R.id.ll_view_credit:
			if (checkUserIsLogined()) {
				Html5Activity.Params param = new Html5Activity.Params();
				// The user id is appended to the credit page base URL. For uid 42 this gives
				// URL_CREDIT_PAGE + "c&userId=42". The same id is also passed as a string in
				// extraParams.
				param.url = Constant.URL_CREDIT_PAGE + "c&userId=" + uid;
				param.title = getString(R.string.credit);
				param.extraParams.put("userId", String.valueOf(uid));

				Intent intent = new Intent(this, Html5Activity.class);
				intent.putExtra("Params", param);
				startActivity(intent);
			}

			break;
		case R.id.btn_send:
			// In person mode this toggles between chat and friend application based on isFriend.
			// In intent mode it opens the job picker used to invite this user, after a login
			// check.
			if (isPerson) {
				if (isFriend) {
					sendMsg();
				} else {
					addFriend();
				}
			} else {
				if (checkUserIsLogined()) {
					Intent intent = new Intent(this, JobListForInviteActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when a user is logged in. Otherwise it shows a prompt whose left button
	 * dismisses it and opens LoginActivity, and returns false at once without waiting for a
	 * choice.
	 */
	private boolean checkUserIsLogined() {
		if (!User.isLogined()) {
			final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
			dialog.show();
			// The message, icon and buttons are configured after show(), while the dialog is
			// already visible.
			dialog.setMessage("请先登录");
			dialog.setTitleDrable(R.drawable.icon_sm_logo);
			dialog.setLeft_btn(R.string.login);
			dialog.setLeft_color(R.color.common_red);
			dialog.setRight_btn(R.string.cancel);
			dialog.setLeft_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(PersonDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			});
			dialog.setRight_Ocl(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return false;
		}
		return true;
	}
}
