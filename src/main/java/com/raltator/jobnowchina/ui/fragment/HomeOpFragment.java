/*
 * Builds the home operations screen: a network-job entry one third of the screen wide, a grid of
 * menu tags that animates in, and a history button. onCreateView sets appType (0 for a person, 1
 * otherwise) before lazyLoad calls loadMenu, which posts appType with tagId -1. MenuLoadListener
 * fills adapter from the reply. MenuItemClickListener reads both appType and adapter to pick which
 * activity to start.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.IntentMenuAdapter;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;

public class HomeOpFragment extends BaseFragment {
	private GridView gridView;
	IntentMenuAdapter adapter;
	int appType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);


		View view = inflater.inflate(R.layout.fragment_home_op_menu, null);

        final View netjobView = view.findViewById(R.id.intent_netjob);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) netjobView.getLayoutParams();
        int[] screenSize = DisplayUtils.getScreenSize(getActivity());
        // Index 0 of getScreenSize is used as the width. For example, a 1080-pixel-wide screen
        // gives a 360-pixel entry.
        lp.width = screenSize[0] / 3;

        netjobView.setOnClickListener(new NetJobMenuClickListener(this));

		gridView = (GridView) view.findViewById(R.id.grid_view);
		gridView.setLayoutAnimation(getAnimationController(true));
		adapter = new IntentMenuAdapter<>(getContext());
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new MenuItemClickListener(this));
		appType = User.getUser().isPerson() ? 0 : 1;
		view.findViewById(R.id.actionButton3)
				.setOnClickListener(new RelateHistoryClickListener(this));
		return view;
	}

	@Override
	protected void lazyLoad() {
		loadMenu();
	}

	private void loadMenu() {
		JSHttp http = new JSHttp(App.getInstance(), "center_menu");
		http.putToBody("tagId", -1);
		http.putToBody("appType", appType);
		http.post("/enterprise/base/commonTagQuery",
				Resp.NewTagListResp.class,
				new MenuLoadListener(this)
		);
	}

	/**
	 * Builds the per-cell grid animation. When show is true, each cell fades from 0 to 1 while
	 * sliding up from two of its own heights below, in normal order. When show is false, each cell
	 * fades out while sliding down one height, in reverse order. Both parts last 300 ms with an
	 * overshoot. Each cell starts 0.3 of that duration (90 ms) after the previous one.
	 */
	protected LayoutAnimationController getAnimationController(boolean show) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation((show ? 0.0f : 1.0f),
				(show ? 1.0f : 0.0f));
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, (show ? 2.0f : 0.0f),
				Animation.RELATIVE_TO_SELF, (show ? 0.0f : 1.0f));
		animation.setDuration(300);
		set.addAnimation(animation);

		set.setInterpolator(new OvershootInterpolator());

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.3f);
		controller.setOrder(show ? LayoutAnimationController.ORDER_NORMAL
				: LayoutAnimationController.ORDER_REVERSE);
		return controller;
	}

	/**
	 * Switches the grid to the reverse animation and reloads it to play. Exceptions, such as a
	 * call before onCreateView has set gridView, are swallowed without logging.
	 */
	public void out() {
		try {
			gridView.setLayoutAnimation(getAnimationController(false));
			adapter.reload();
		} catch (Exception e) {
		}
	}

}
