/*
 * Base activity that keeps per-screen resources and shared UI behaviour in one place. onCreate
 * pushes the activity onto ActivityStack and creates two stacks: one for receivers registered
 * through the override, one for JSHttp requests made by createJSHttp. onDestroy drains both,
 * unregistering the receivers and cancelling the requests. setContentView finds the tagged title
 * bar and routes its buttons to overridable handlers. Starting and leaving screens apply
 * slide/fade transitions. Toasts, loading HUD, keyboard, view-lookup and simple input checks are
 * offered as helpers for subclasses.
 */
package com.raltator.jobnowchina.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.ui.fragment.BaseFragment;
import com.raltator.jobnowchina.ui.widget.ActionTitleBar;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.HUD;
import com.raltator.jobnowchina.util.ActivityStack;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

public class BaseActivity extends FragmentActivity {
	
	public static final String KEY_PARAMS = "Params";

	public static class Params implements Serializable
	{
		public String info;
	}
	
	public int DEFAULT_PAGE_START = 1;

	protected ActionTitleBar mBar;
	
	/**
	 * Filled by the registerReceiver override and emptied in onDestroy.
	 */
	protected Stack<BroadcastReceiver> mBroadcastReceivers;
	
	/**
	 * Filled by createJSHttp and emptied in onDestroy, which cancels each request.
	 */
	protected Stack<JSHttp> mJSHttpStack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		// Both stacks must exist before a subclass registers a receiver or creates a request, so
		// they are built right after super.onCreate.
		mBroadcastReceivers = new Stack<BroadcastReceiver>();
		mJSHttpStack = new Stack<JSHttp>();
		Log.i("Activity", "Enter=> "+getClass().getSimpleName());
	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		// Receivers are popped last-in first-out. A null entry ends the loop, and any exception
		// ends it as well, leaving the entries below it on the stack.
		try {
			while (mBroadcastReceivers.size()>0) {
				BroadcastReceiver br = mBroadcastReceivers.pop();
				if (br==null) {
					break;
				}
				unregisterReceiver(br);
			}
		} catch (Exception e) {
		}
		// Pending JSHttp requests are cancelled in the same way, with a null entry or an exception
		// ending the loop.
		try {
			while (mJSHttpStack.size()>0) {
				JSHttp jsHttp = mJSHttpStack.pop();
				if (jsHttp==null) {
					break;
				}
				jsHttp.cancel();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
		Log.i("Activity", "Destory=> "+getClass().getSimpleName());
	}
	
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mBroadcastReceivers.push(receiver);
		return super.registerReceiver(receiver, filter);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The tag search runs after super.setContentView so that it sees the newly inflated
		// layout.
		getTitleBar();
		if (mBar!=null) {
			// Copies the activity's current title into the bar's text view.
			setTitle(getTitle());
			mBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftButtonPressed();
				}
			});
			mBar.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightButtonPressed();
				}
			});
			// The icon and the text variant of the right button share the same handler.
			mBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightButtonPressed();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Child 0 of android.R.id.content is the root of the layout given to setContentView. If the
	 * lookup throws, the stack trace is printed and null is returned.
	 */
	public View getContentView() {
		View v = null;
		try {
			v = ((ViewGroup)((ViewGroup)getWindow().getDecorView()).findViewById(android.R.id.content)).getChildAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition is overridden after the start call, so every start through this method
		// slides in.
		overrideEnterTransition();
	}
	
	public void startActivityWithNoAmi(Intent intent) {
		super.startActivity(intent);
		// Passing 0, 0 starts the new screen without any animation.
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overrideEnterTransition();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * The fragment added last gets the first chance to handle back. If it returns true, the
	 * activity neither finishes nor plays the exit transition.
	 */
	@Override
	public void onBackPressed() {
		try {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments!=null && fragments.size()>0) {
				Fragment fragment = fragments.get(fragments.size()-1);
				if (fragment instanceof BaseFragment && ((BaseFragment)fragment).onBackPressed()) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
		overrideExitTransition();
	}
	
	protected void overrideEnterTransition()
	{
		// Enter uses a slide-in with a fade-out; exit uses the matching fade-in with a slide-out,
		// set in overrideExitTransition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
	}

	public void overrideExitTransition()
	{
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}
	
	/**
	 * Hook for subclasses, empty by default; both right-side bar buttons call it.
	 */
	public void onRightButtonPressed()
	{
		
	}
	/**
	 * By default the left bar button behaves like the system back key.
	 */
	public void onLeftButtonPressed()
	{
		onBackPressed();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Searches the whole window for the view tagged "ActionTitleBar" and caches the result; it
	 * stays null until a layout containing that view is set.
	 */
	public ActionTitleBar getTitleBar() {
		if (mBar==null) {
			mBar = (ActionTitleBar) this.getWindow().getDecorView().findViewWithTag("ActionTitleBar");
		}
		return mBar;
	}
	
	/**
	 * Both setTitle overloads write the title into the bar's text view as well as the window
	 * title.
	 */
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mBar.getTextView().setText(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mBar.getTextView().setText(title);
	}
	
	@SuppressLint("ShowToast")
	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@SuppressLint("ShowToast")
	public void toast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}
	
	/** A toast that stays longer, for messages the user must read, such as a refused password. */
	public void toast3(int res) {
		Toast.makeText(this, res, Toast.LENGTH_LONG).show();
	}

	public void showActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * A weak password is empty, one repeated character, or a run of consecutive digits or letters
	 * (123456, 654321, abcdef).
	 */
	public boolean checkPwdWeak(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return true;
		}
		boolean same = true, up = true, down = true;
		for (int i = 1; i < pwd.length(); i++) {
			int d = pwd.charAt(i) - pwd.charAt(i - 1);
			same &= d == 0;
			up &= d == 1;
			down &= d == -1;
		}
		return same || up || down;
	}

	protected EditText getTextField(int id)
	{
		return (EditText) findViewById(id);
	}
	
	public TextView getTextView(int id)
	{
		return (TextView) findViewById(id);
	}
	
	public Button getButton(int id)
	{
		return (Button) findViewById(id);
	}
	
	protected ImageView getImageView(int id)
	{
		return (ImageView) findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }
	
	/**
	 * The HUD is attached to the content frame of this activity.
	 */
	public void showLoading(String msg) {
		HUD.getInstance(this).showLoading(findViewById(android.R.id.content), msg);
	}
	
	public void showLoading() {
		HUD.getInstance(this).showLoading(findViewById(android.R.id.content), this.getResources().getString(R.string.loading));
	}
	
	public void hideLoading() {
		HUD.dismiss(this);
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Dismissing the HUD here keeps the loading overlay from outliving the window.
		hideLoading();
		super.onDetachedFromWindow();
	}
	
	/**
	 * The right button label is always the cancel string, and only the message and left label
	 * vary. The dialog is shown before its text is set.
	 */
	protected CommonDialog showDialog(String message, String leftText) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.show();
		dialog.setMessage(message);
		dialog.setLeft_btn(leftText);
		dialog.setRight_btn(R.string.cancel);
		return dialog;
	}
	
	protected void addFragment(int id, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(id, fragment).commit();
	}
	
	protected void replaceFragment(int id, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
	}
	
	/**
	 * Returns false and toasts text when the field is empty; otherwise returns true. checkTextView
	 * does the same for any TextView.
	 */
	public boolean checkTextField(EditText editText, String text) {
		boolean ret = false;

		if (editText.length() == 0) {
			toast(text);
			return ret;
		}

		ret = true;

		return ret;
	}
	
	public boolean checkTextView(TextView editText, String text) {
		boolean ret = false;

		if (editText.length() == 0) {
			toast(text);
			return ret;
		}

		ret = true;

		return ret;
	}
	
	public void openKeyboard(View view) {
		view.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void closeKeyboard(View view) {
		view.clearFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void closeKeyboard() {
		closeKeyboard(findViewById(android.R.id.content));
	}
	
	/**
	 * Last height difference seen by the keyboard observer; it starts at 0, so the first layout
	 * with a large enough gap reports a show.
	 */
	int mKeyboardHeight = 0;
	
	/**
	 * h is the root height minus the visible frame height. For example, with a root of 1920 and a
	 * visible frame of 1080, h is 840; since 840 > 1920 / 4, onKeyboardShow(840) is called. Callbacks
	 * fire only when h changes. The hide callback receives the previous height.
	 */
	public void addKeyboardObserverOnView(final View view)
	{
		view.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            Rect r = new Rect();
	            view.getWindowVisibleDisplayFrame(r);
	            int wh = view.getRootView().getHeight();
	            int h = wh - (r.bottom - r.top);
	            if (h != mKeyboardHeight) {
	            	if (h > wh / 4) {
	            		onKeyboardShow(h);
	            	}else{
	            		onKeyboardHide(mKeyboardHeight);
	            	}
	            	mKeyboardHeight = h;
	            }
	        }
	    });
	}
	
	public void onKeyboardShow(int h) {
		Log.i("Keyboard", "Show h="+h);
	}
	
	public void onKeyboardHide(int th) {
		Log.i("Keyboard", "Hide h="+th);
	}
	
	protected void callPhone(String phone) {
		// ACTION_CALL places the call directly rather than opening the dialer. The request goes
		// through the overridden startActivity, so the enter transition plays.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone)));
	}
	
	/**
	 * Registering the request on the stack lets onDestroy cancel it when the screen closes.
	 */
	public JSHttp createJSHttp()
	{
		JSHttp http = new JSHttp();
		mJSHttpStack.add(http);
		return http;
	}
}
