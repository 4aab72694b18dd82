/*
 * Turns a TIM message into a flat, storable chat record and derives preview text from it. The
 * constructor walks the elements once, sorting them into a type element, a payload element, joined
 * text and the first image URL. It then picks the type and lets readCustom or readSystem fill the
 * fields for that type; getOutDisplayText later reads those fields back. Messages built locally
 * through the setters use the same fields without a TIM message. Status and time are copied once,
 * at construction.
 */
package com.raltator.jobnowchina.imkit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import org.litepal.crud.DataSupport;

import java.nio.charset.Charset;

/**
 * One chat message as the app shows it, built from a TIM message or by ChatActivity before
 * sending. Stored through LitePal (table columns are the simple fields; userId and peer are the
 * ones queried).
 * <p>
 * Wire format (see IMConversation.sendMessage): the first TIMCustomElem (desc "") holds the type
 * as decimal text, and its ext the alert text of a system message. Then by type:
 * <ul>
 * <li>1 text, 26 link, 27 notice: a TIMTextElem with the text;</li>
 * <li>2 image: a TIMImageElem, whose first image URL becomes imageUri;</li>
 * <li>9 custom: a second TIMCustomElem (desc "custom") with JSON. {type:"Favorite", text, id,
 * imageUrl, content} is a favorite; {type: JobRecommend|IntentRecommend|JobInvite, jobs|intents|
 * invite} comes from the server and is kept whole as content;</li>
 * <li>22 image link: a TIMTextElem with the image URL;</li>
 * <li>24, 25 system: a TIMTextElem with JSON {text, jobId, linkPoint, canJump}.</li>
 * </ul>
 * A message without the type element counts as text (1) or image (2) by its elements.
 */
public class IMMessage extends DataSupport {

	/**
	 * The bytes of custom elements are decoded as UTF-8.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Status values: being sent, sent (or received), failed. */
	private static final int STATUS_SENDING = 0;
	private static final int STATUS_OK = 1;
	private static final int STATUS_FAILED = 2;

	/**
	 * One of the type codes listed above, or 0 when none could be determined.
	 */
	private int type;
	/**
	 * Display text; for a server payload the whole custom JSON, and for types 24 and 25 the raw
	 * system JSON.
	 */
	private String content;
	private String imageUri;
	/** Comma-separated image URLs of a favorite. */
	private String imageUriList;
	private String imageAbsPath;
	/**
	 * The raw JSON of a type 9 message, kept even after it is read into other fields.
	 */
	private String customString;
	private String title;
	/**
	 * Peer of the message's conversation; one of the two fields that queries filter on.
	 */
	private String peer;
	private int status;
	/** Milliseconds since the epoch. */
	private long creatTime;
	/**
	 * The account this record is stored under; set by the caller, never by the TIM constructor.
	 */
	private long userId;
	private long senderUid;
	private long receiverUid;
	/** Identifier of the sending account (null for a message built here). */
	private String sender;
	/** Alert text of a system message. */
	private String ext;
	private String linkPoint;
	/**
	 * Whether tapping a system message may follow linkPoint; see readSystem.
	 */
	private boolean jump;
	private boolean incoming;
	private boolean groupMessage;
	/** Type 9 carrying a favorite rather than a server payload. */
	public boolean isFavorite;

	/** The TIM message this one was built from; not stored. */
	private transient TIMMessage timMessage;

	public IMMessage() {
	}

	public IMMessage(TIMMessage tim) {
		this.timMessage = tim;
		TIMCustomElem typeElem = null;
		TIMCustomElem customElem = null;
		String text = null;
		String imageUrl = null;
		boolean hasImage = false;
		for (int i = 0, n = (int) tim.getElementCount(); i < n; i++) {
			TIMElem elem = tim.getElement(i);
			if (elem instanceof TIMCustomElem) {
				TIMCustomElem c = (TIMCustomElem) elem;
				// The first custom element becomes the type element unless its desc is "custom" or
				// a payload came first. The next custom element, whatever its desc, becomes the
				// payload, and any after that are ignored.
				if (typeElem == null && customElem == null && !"custom".equals(c.getDesc())) {
					typeElem = c;
				} else if (customElem == null) {
					customElem = c;
				}
			} else if (elem instanceof TIMTextElem) {
				String t = ((TIMTextElem) elem).getText();
				// Several text elements are joined without a separator.
				text = text == null ? t : text + t;
			} else if (elem instanceof TIMImageElem) {
				hasImage = true;
				TIMImageElem img = (TIMImageElem) elem;
				// Only the first image of the first image element that has any images is used.
				if (imageUrl == null && !img.getImageList().isEmpty()) {
					imageUrl = ((TIMImage) img.getImageList().get(0)).getUrl();
				}
			}
		}

		// With a type element, its decimal text decides, and unparsable text gives 0. Otherwise a
		// payload means 9, an image 2, any text 1, and nothing 0. For example, [custom "9", custom
		// "custom" {...}] gives 9, and a lone image element gives 2.
		type = typeElem != null ? parseType(string(typeElem.getData()))
				: customElem != null ? 9 : hasImage ? 2 : text != null ? 1 : 0;
		// ext comes only from the type element here; readCustom and readSystem fill it later when
		// it is still empty.
		ext = typeElem != null ? string(typeElem.getExt()) : "";

		switch (type) {
		case 2:
			imageUri = imageUrl;
			imageUriList = imageUrl;
			content = "[图片]";
			break;
		case 9:
			// A type 9 message without a payload element uses its text as the JSON source.
			customString = customElem != null ? string(customElem.getData()) : text;
			readCustom(customString);
			break;
		case 22:
			// Type 22 carries the image URL as text, so the URL becomes the image and the preview
			// is the image placeholder.
			imageUri = text;
			content = "[图片]";
			break;
		case 24:
		case 25:
			content = text;
			readSystem(text);
			break;
		case 27:
			content = text;
			// A notice without alert text uses its own text as ext, which getOutDisplayText shows.
			if (TextUtils.isEmpty(ext))
				ext = text;
			break;
		default:
			content = text;
			break;
		}

		sender = tim.getSender();
		// isSelf marks messages sent from this account; all others count as incoming.
		incoming = !tim.isSelf();
		TIMConversation conversation = tim.getConversation();
		if (conversation != null) {
			peer = conversation.getPeer();
			groupMessage = conversation.getType() == TIMConversationType.Group;
		}
		// TIM timestamps are in seconds; for example, 12 s becomes 12000 ms.
		creatTime = tim.timestamp() * 1000;
		TIMMessageStatus s = tim.status();
		// Any status other than sending or send-failed, such as that of a received message, counts
		// as OK.
		status = s == TIMMessageStatus.Sending ? STATUS_SENDING
				: s == TIMMessageStatus.SendFail ? STATUS_FAILED : STATUS_OK;
	}

	private static String string(byte[] data) {
		// A missing byte array reads as empty text, which parseType turns into 0.
		return data == null ? "" : new String(data, UTF8);
	}

	private static int parseType(String s) {
		try {
			// Surrounding whitespace is allowed: " 24 " gives 24, while "" or "x" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject json(String s) {
		try {
			// Blank input, malformed JSON and a top-level array all give null, so callers need
			// only test for null.
			Object o = TextUtils.isEmpty(s) ? null : JSON.parse(s);
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Type 9: a favorite fills title, images and content; a server payload stays whole. */
	private void readCustom(String custom) {
		JSONObject obj = json(custom);
		// A favorite is recognised only by the exact value "Favorite" under its type key.
		if (obj != null && "Favorite".equals(obj.getString("type"))) {
			isFavorite = true;
			title = obj.getString("text");
			imageUriList = obj.getString("imageUrl");
			// The first comma-separated URL is the cover image; "a.jpg,b.jpg" gives a.jpg.
			if (!TextUtils.isEmpty(imageUriList))
				imageUri = imageUriList.split(",")[0];
			content = obj.getString("content");
			return;
		}
		// Server payloads are kept verbatim in content.
		content = custom;
		if (TextUtils.isEmpty(ext) && obj != null) {
			// The alert key wins whenever it is present, even with a null value; otherwise text is
			// used.
			ext = obj.containsKey("alert") ? obj.getString("alert") : obj.getString("text");
		}
	}

	/** Types 24/25: the JSON says where a tap leads (linkPoint) and whether it may (canJump). */
	private void readSystem(String text) {
		JSONObject obj = json(text);
		if (obj == null)
			return;
		linkPoint = obj.getString("linkPoint");
		if (obj.containsKey("canJump")) {
			Object v = obj.get("canJump");
			// canJump may arrive as a boolean, a number or a string. true, 1, "1" and "true" in
			// any letter case allow the jump; anything else does not.
			jump = v instanceof Boolean ? (Boolean) v
					: "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
		} else {
			// Without canJump, a link point or a positive jobId makes the message tappable;
			// getLongValue gives 0 for a missing jobId.
			jump = !TextUtils.isEmpty(linkPoint) || obj.getLongValue("jobId") > 0;
		}
		// The system text becomes ext only when the type element gave no alert.
		if (TextUtils.isEmpty(ext))
			ext = obj.getString("text");
	}

	/** The TIM message this was built from; null for a message built here. */
	public TIMMessage getTIMMessage() {
		return timMessage;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean isGroupMessage() {
		return groupMessage;
	}

	public boolean isPersonMessage() {
		return !groupMessage;
	}

	/** Whether the chat can show this type: 1, 2, 9, 22 and 24 to 27. */
	public boolean canReceive() {
		// Types outside this list, 0 included, are not shown by the chat.
		switch (type) {
		case 1:
		case 2:
		case 9:
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
			return true;
		default:
			return false;
		}
	}

	public boolean canJump() {
		return jump;
	}

	public String getLinkPoint() {
		return linkPoint;
	}

	/** The one-line preview of the conversation list. */
	public String getOutDisplayText() {
		switch (type) {
		case 2:
		case 22:
			return "[图片]";
		case 9:
			// A favorite previews as its title in brackets, or as the fixed fallback word when it
			// has no title.
			if (isFavorite)
				return "[" + (TextUtils.isEmpty(title) ? "收藏" : title) + "]";
			// A server payload previews as its alert text.
			return ext == null ? "" : ext;
		case 24:
		case 25:
			JSONObject obj = json(content);
			// content holds the raw system JSON, so its text key is shown; content that is not
			// JSON is shown as it is.
			return obj != null ? obj.getString("text") : content == null ? "" : content;
		case 27:
			return ext == null ? "" : ext;
		default:
			// Text, link and unknown types show content, with an empty string instead of null.
			return content == null ? "" : content;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getImageUriList() {
		return imageUriList;
	}

	public void setImageUriList(String imageUriList) {
		this.imageUriList = imageUriList;
	}

	public String getImageAbsPath() {
		return imageAbsPath;
	}

	public void setImageAbsPath(String imageAbsPath) {
		this.imageAbsPath = imageAbsPath;
	}

	public String getCustomString() {
		return customString;
	}

	public void setCustomString(String customString) {
		this.customString = customString;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPeer() {
		return peer;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setSenderUid(long senderUid) {
		this.senderUid = senderUid;
	}

	public void setReceiverUid(long receiverUid) {
		this.receiverUid = receiverUid;
	}

	public String getSender() {
		return sender;
	}

	public String getExt() {
		return ext;
	}
}
