/*
 * Base fragment that keeps one root view across view recreation and tracks whether that view
 * exists and is visible, so subclasses can defer work to lazyLoad. onCreateView marks the fragment
 * prepared, while setUserVisibleHint and onViewCreated both call onVisible, which runs lazyLoad
 * only when prepared and visible. The root view takes focus so the hardware back key reaches
 * onBackPressed. Loading HUD, toast and HTTP helpers all work through the host activity.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.HUD;

public class BaseFragment extends Fragment {

    protected int DEFAULT_PAGE_START = 1;
    protected View mRootView;

    /**
     * Zero means no layout; onCreateView then falls back to the platform's default view.
     */
    protected int getLayoutId() { return 0; }

    protected boolean isPrepared;
    protected boolean isFirstLoad;
    protected boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isPrepared = true;
        // A cached view may still be attached to its previous container; a view can have only one
        // parent, so it is detached before being returned again.
        if (mRootView == null) {
            if (getLayoutId() > 0) {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                mRootView = inflater.inflate(getLayoutId(), container, false);
            } else {
                mRootView = super.onCreateView(inflater, container, savedInstanceState);
            }
            isFirstLoad = true;
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
            isFirstLoad = false;
        }
        return mRootView;
    }

    public void showLoading(String msg) {
        HUD
                .getInstance(getActivity())
                .showLoading(getActivity().getWindow().getDecorView(), msg);
    }

    public void hideLoading() {
        HUD.dismiss(getActivity());
    }

    public boolean isLoadShowing() {
        return HUD.getInstance(getActivity()).isShowing();
    }

    /**
     * This hint can arrive before onCreateView, when isPrepared is still false, so onVisible skips
     * lazyLoad until onViewCreated calls it again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // lazyLoad can run more than once: on each visible hint after the view exists, and again
        // from onViewCreated.
        if (isPrepared && isVisible) {
            lazyLoad();
        }
    }

    protected void lazyLoad(){}

    protected void onInvisible(){}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 请务必增加这行的调用
        view.setFocusable(true);
        // Key events go only to the focused view, so the root must be focusable in touch mode for
        // the back listener to fire.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the back key's ACTION_DOWN is handled; returning false lets the activity
                // process the back press as usual.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    boolean isBacking = onBackPressed();
                    if (isBacking) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        onVisible();
    }

    @Override
    public void onDestroyView() {
        // The HUD is dismissed before super while the activity is still reachable through
        // getActivity().
        hideLoading();
        super.onDestroyView();
    }


    public void toast(String body) {
        try {
            // Failures here, such as a null activity after detaching, are printed instead of
            // thrown.
            Toast.makeText(getActivity(), body, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pid is a string resource id.
     */
    public void toast(int pid) {
        try {
            Toast.makeText(getActivity(), pid, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses return true to consume the back key.
     */
    public boolean onBackPressed() {
        return false;
    };

    public JSHttp createJSHttp() {
        // The cast requires the host activity to be a BaseActivity.
        return ((BaseActivity) getActivity()).createJSHttp();
    }
}
