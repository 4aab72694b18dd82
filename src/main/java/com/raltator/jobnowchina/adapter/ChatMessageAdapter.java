/*
 * Turns a list of IMMessage objects into chat rows of nine kinds: text, image and favorite
 * bubbles, on the left for incoming and on the right for outgoing messages, plus three system
 * kinds. getItemViewType picks the kind from the message direction and its numeric type. getView
 * then inflates the matching layout, fills a ChatViewHolder, and calls showTime for the time
 * header and setHighlightedText for bracketed highlights. Taps and long presses are forwarded by
 * row position to the MessageActionListener given to setListener, read when the event fires. The
 * groupChat and avatarUrl fields decide how incoming avatars and names are filled.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.db.DB;
import com.raltator.jobnowchina.imkit.IMMessage;
import com.raltator.jobnowchina.model.GroupMember;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.ImageOptionsFactory;
import com.raltator.jobnowchina.util.TimeAgoFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageAdapter<T> extends BaseListAdapter<T> {

	/**
	 * Left and right kinds come in pairs one apart, so every left kind is even and every right
	 * kind odd; getView relies on this parity to pick the layout family.
	 */
	public static final int TYPE_LEFT_TEXT = 0;
	public static final int TYPE_RIGHT_TEXT = 1;
	public static final int TYPE_LEFT_IMAGE = 2;
	public static final int TYPE_RIGHT_IMAGE = 3;
	public static final int TYPE_LEFT_FAVORITE = 4;
	public static final int TYPE_RIGHT_FAVORITE = 5;
	/**
	 * 系统通知
	 */
	public static final int TYPE_NOTICE = 6;
	/**
	 * 系统通知
	 * */
	public static final int TYPE_SPECIAL = 7;
	/**
	 * 系统通知，link
	 * */
	public static final int TYPE_LINK = 8;

	/**
	 * Read when an event fires, not when a row is bound, so a listener set later still applies;
	 * while it is null, events are dropped.
	 */
	MessageActionListener listener;
	/**
	 * When true and avatarUrl is empty, incoming rows look up the sender's GroupMember record for
	 * the name and avatar.
	 */
	public boolean groupChat = false;
	/**
	 * A non-empty value becomes the avatar of every incoming row and takes precedence over the
	 * group lookup.
	 */
	public String avatarUrl;

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 8. The list then only hands
		// back a recycled row of the same kind, so the holder's fields match the row's layout.
		return 9;
	}

	@Override
	public int getItemViewType(int position) {
		// Direction is checked first, then the type code. Codes 2 and 22 share the image kind, and
		// the three system codes map to the same kinds in both directions.
		IMMessage message = (IMMessage) getItem(position);
		if (message.isIncoming()) {
			if (1 == message.getType()) {
				return TYPE_LEFT_TEXT;
			} else if (2 == message.getType()|| 22 == message.getType()) {
				return TYPE_LEFT_IMAGE;
			} else if (9 == message.getType()) {
				return TYPE_LEFT_FAVORITE;
			} else if (25 == message.getType()) {
				return TYPE_NOTICE;
			}else if (24 == message.getType()) {
				return TYPE_SPECIAL;
			} else if (26 == message.getType()) {
				return TYPE_LINK;
			}
		} else {
			if (1 == message.getType()) {
				return TYPE_RIGHT_TEXT;
			} else if (2 == message.getType()|| 22 == message.getType()) {
				return TYPE_RIGHT_IMAGE;
			} else if (9 == message.getType()) {
				return TYPE_RIGHT_FAVORITE;
			} else if (25 == message.getType()) {
				return TYPE_NOTICE;
			}else if (24 == message.getType()) {
				return TYPE_SPECIAL;
			} else if (26 == message.getType()) {
				return TYPE_LINK;
			}

		}
		// Any code not listed, in either direction, falls back to an incoming text row.
		return TYPE_LEFT_TEXT;
	}

	public ChatMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		int itemType = getItemViewType(position);
		try {
			final IMMessage message = (IMMessage) getItem(position);
			if (convertView == null) {
				holder = new ChatViewHolder();

				// TYPE_SPECIAL is named here because 7 is odd and would otherwise fall into the
				// outgoing branch; TYPE_NOTICE and TYPE_LINK are even and arrive on their own.
				if (itemType % 2 == 0 || TYPE_SPECIAL == itemType) {// 白色气泡view偶数
					/* 消息来自对方 */
					if (itemType == TYPE_LEFT_TEXT) {// 普通文字
						convertView = mInflater.inflate(R.layout.view_chat_item_left, null);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.nickName = (TextView) convertView.findViewById(R.id.chat_nickName);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
						Linkify.addLinks(holder.content, Linkify.WEB_URLS);
					} else if (itemType == TYPE_LEFT_FAVORITE) { //兼职收藏
						convertView = mInflater.inflate(R.layout.view_chat_favorite_item_left, null);
						holder.nickName = (TextView) convertView.findViewById(R.id.chat_nickName);
						holder.image = (ImageView) convertView.findViewById(R.id.f_img);
						holder.content = (TextView) convertView.findViewById(R.id.f_content);
						holder.title = (TextView) convertView.findViewById(R.id.f_title);
						
						holder.bubble = convertView.findViewById(R.id.bubble_view);
					} else if (itemType == TYPE_SPECIAL) {
						convertView = mInflater.inflate(R.layout.view_chat_sys_notice, null);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
						holder.lookFor = convertView.findViewById(R.id.lookFor);
					} else if (itemType == TYPE_NOTICE || itemType == TYPE_LINK ) {
						convertView = mInflater.inflate(R.layout.view_chat_sys_notice, null);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
						holder.lookFor = convertView.findViewById(R.id.lookFor);
					} else {
						// Only TYPE_LEFT_IMAGE is left at this point.
						convertView = mInflater.inflate(R.layout.view_chat_image_item_left, null);
						holder.nickName = (TextView) convertView.findViewById(R.id.chat_nickName);
						holder.image = (ImageView) convertView.findViewById(R.id.content);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
					}
				} else {/* 消息来自于自己 */
					if (itemType == TYPE_RIGHT_TEXT) {/** 普通文字 */
						convertView = mInflater.inflate(R.layout.view_chat_item_right, null);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
						Linkify.addLinks(holder.content, Linkify.WEB_URLS);
					} else if (itemType == TYPE_RIGHT_FAVORITE) {/** 收藏 */
						convertView = mInflater.inflate(R.layout.view_chat_favorite_item_right, null);
						holder.image = (ImageView) convertView.findViewById(R.id.f_img);
						holder.content = (TextView) convertView.findViewById(R.id.f_content);
						holder.title = (TextView) convertView.findViewById(R.id.f_title);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
					} else {
						// Only TYPE_RIGHT_IMAGE is left at this point.
						convertView = mInflater.inflate(R.layout.view_chat_image_item_right, null);
						holder.image = (ImageView) convertView.findViewById(R.id.content);
						holder.bubble = convertView.findViewById(R.id.bubble_view);
					}
				}

				// System layouts get no avatar, progress or resend views, so those holder fields
				// stay null for them; later steps check isSystemType or null before using them.
				if (isSystemType(itemType) == false) {
					holder.avatar = (URLImageView) convertView.findViewById(R.id.avatar);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
					holder.resendButton = (Button) convertView.findViewById(R.id.resend_btn);
				}
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);

			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			try {
				// For incoming rows, a set avatarUrl wins. Otherwise, in a group chat, the member
				// is found with the message peer as group account and the sender as member
				// account. Otherwise the name label is hidden.
				if (isIncomingType(itemType)) {
					if (!TextUtils.isEmpty(avatarUrl)) {
						holder.avatar.setUrlString(avatarUrl, R.drawable.ico_avatar);
					} else if (groupChat) {
						GroupMember groupMember = (GroupMember) DB.selectOneItem("", GroupMember.class, " groupAccount = ? and toAccount = ? ", message.getPeer(),message.getSender());
						holder.nickName.setVisibility(View.VISIBLE);
						holder.nickName.setText(groupMember.getFullName());
						holder.avatar.setUrlString(groupMember.getAvatar(), R.drawable.ico_avatar);
					} else {
						holder.nickName.setVisibility(View.GONE);
					}
				} else {
					// Outgoing and system rows come here: right layouts have no name label and
					// system layouts no avatar, hence both null checks.
					if (holder.avatar != null) {
						holder.avatar.setUrlString(User.getUser().avatar);
					}
					if (holder.nickName != null) {
						holder.nickName.setVisibility(View.GONE);
					}
				}
				/**
				 * 长按监听，适配所有item
				 * */
				holder.bubble.setOnLongClickListener(new MessageLongClickListener(this, position, itemType));
			} catch (Exception e) {
				// Failures in the avatar, name or long-press setup are only printed, so the rest
				// of the row is still bound.
				e.printStackTrace();
			}
			/**
			 * 点击监听，不适用于系统消息
			 * */
			if (isSystemType(itemType) == false) {
				// position is final and captured at bind time, so each callback reports the
				// position from the row's latest getView call.
				holder.avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAvatar(position);
						}
					}
				});
				// Status 0 shows the progress bar, status 2 shows the resend button, and any other
				// status hides both. Both views are set on every bind because rows are recycled.
				if (message.getStatus() == 0) {
					holder.progress.setVisibility(View.VISIBLE);
					holder.resendButton.setVisibility(View.GONE);
				} else {
					holder.progress.setVisibility(View.GONE);
					if (message.getStatus() == 2) {
						holder.resendButton.setVisibility(View.VISIBLE);
					} else {
						holder.resendButton.setVisibility(View.GONE);
					}
				}
				holder.resendButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.resend(position);
						}
					}
				});
			} else {
				// Only system kinds reach this branch, and lookFor's visibility follows
				// message.canJump().
				if (null != holder.lookFor) //系统类型显示是否可点击
					if (message.canJump()) {
						holder.lookFor.setVisibility(View.VISIBLE);
					} else {
						holder.lookFor.setVisibility(View.GONE);
					}
			}
			// 部分类型,添加标题,直接使用TextView实体
			if (null != holder.title) {
				// Only favorite layouts set title; other kinds leave it null and skip this.
				holder.title.setText(message.getTitle());
			}

			if (holder.content != null) {
				// For NOTICE and SPECIAL, the content is parsed as a JSON object and its "text"
				// field is highlighted. LINK content is highlighted as is, and every other kind is
				// shown as plain text.
				if (itemType == TYPE_NOTICE || itemType == TYPE_SPECIAL) {
					JSONObject jsonObj = JSONObject.parseObject(message.getContent());
					setHighlightedText(holder.content, jsonObj.getString("text"));
				} else if (itemType == TYPE_LINK) {
					setHighlightedText(holder.content, message.getContent());
				} else {
					holder.content.setText(message.getContent());
				}
			}
			if (holder.image != null) {
				// Image and favorite rows both have an image view; the URI is loaded through the
				// shared ImageLoader with the default photo options.
				ImageLoader.getInstance().displayImage(message.getImageUri(), holder.image, ImageOptionsFactory.defaultPhotoOptions());
			}

			/** 点击事件，对应系统类型，所有类型 */
			if (holder.bubble != null) {
				// Every kind with a bubble gets the tap handler, system kinds included.
				holder.bubble.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != listener) {
							listener.onPressed(position);
						}
					}
				});
			}
			// Runs last, so the time header is set even when earlier steps were skipped for this
			// kind.
			showTime(position, holder.time, message.getCreatTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * One holder per inflated row; fields whose views are absent from that row's layout stay null.
	 */
	public static class ChatViewHolder {
		URLImageView avatar;
		TextView time;
		TextView content;
		TextView nickName;  // 群聊时显示成员昵称
		View bubble;
		View lookFor;
		TextView title; // favorite title
		ImageView image;
		public ProgressBar progress;
		public Button resendButton;
	}

	public void setListener(MessageActionListener lis) {
		listener = lis;
	}

	/**
	 * Every callback receives the adapter position captured when the row was bound.
	 */
	public static interface MessageActionListener {/* 点击头像 */
		void onAvatar(int position);
		/* 再次发送 */
		void resend(int position);
		/* 点击整个聊天气泡 */
		void onPressed(int position);
		/* 长按聊天气泡 */
		void onLongPressed(int position, boolean isTextType);
	}

	/**
	 * 超过十分钟, 显示时间
	 */
	private void showTime(int position, TextView timeView, long time) {
		// The first row always shows its time, and with a single message it counts as first. The
		// last row never shows it. A middle row shows it only when the next message is more than
		// 600,000 ms later: for example, times 1,000,000 and 1,700,000 differ by 700,000 and show
		// the header.
		if (getCount() > 0) {
			if (position == 0) {
				TimeAgoFormatter formatter = new TimeAgoFormatter(mContext.get(), time);
				timeView.setText(formatter.getDisplayText());
				timeView.setVisibility(View.VISIBLE);
			} else if (position == getCount() - 1) {
				timeView.setVisibility(View.GONE);
			} else {
				final IMMessage nextMessage = (IMMessage) getItem(position + 1);
				final long nextTime = nextMessage.getCreatTime();
				if (nextTime - time > 10 * 60 * 1000L) {
					TimeAgoFormatter formatter = new TimeAgoFormatter(mContext.get(), time);
					timeView.setText(formatter.getDisplayText());
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 高亮系统信息
	 * */
	private void setHighlightedText(TextView tv, String textIn) {
		// Null or empty input becomes an empty string, so the matcher and the
		// SpannableStringBuilder always get a value.
		String textTmp = "";
		if (TextUtils.isEmpty(textIn)) {
			textTmp = "";
		} else {
			textTmp = textIn;
		}
		try {
			// The lookbehind and lookahead match the shortest text between "[" and "]" without the
			// brackets. The span then covers the brackets too: in "go [now] please" the key
			// "[now]" is colored from 3 to 8.
			Pattern p = Pattern.compile("(?<=\\[)(.+?)(?=\\])");
			Matcher m = p.matcher(textTmp);
			SpannableStringBuilder ss = new SpannableStringBuilder(textTmp);
			while (m.find()) {
				String searchKey = "[" + m.group() + "]";
				int start = textTmp.indexOf(searchKey);
				int end = start + searchKey.length();
				ForegroundColorSpan span = new ForegroundColorSpan(mContext.get().getResources().getColor(R.color.common_red));
				ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(ss);
		} catch (Exception e) {
			// If matching or span setup throws, the text is shown without color.
			tv.setText(textTmp);
		}
	}

	/**
	 * These three kinds use the notice layout, which has no avatar, progress or resend views.
	 */
	private boolean isSystemType(int type) {
		return (type == TYPE_NOTICE) || (type == TYPE_SPECIAL) || (type == TYPE_LINK);
	}

	/**
	 * System kinds count as not incoming here, so in getView they take the outgoing branch of the
	 * avatar step.
	 */
	private boolean isIncomingType(int type) {
		return (type == TYPE_LEFT_TEXT) || (type == TYPE_LEFT_IMAGE) || (type == TYPE_LEFT_FAVORITE);
	}
}
