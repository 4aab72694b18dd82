/*
 * Shows the user's score total and a list of score records fetched from the server, with buttons
 * to go back and to open the score rules. onCreate wires the views once, and onResume fetches
 * again each time the screen becomes visible, so returning from the rules screen refreshes the
 * data. The response handler replaces the adapter contents and the score text together.
 */
package com.raltator.jobnowchina.ui.activity.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ScoreAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.ScoreInfo;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.Logger;

public class ScoreActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Holds the list rows; only the load callback fills it.
	 */
	ScoreAdapter<ScoreInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		load();
	}

	private void init()
	{
		getView(R.id.actionButton1).setOnClickListener(this);
		getView(R.id.actionButton3).setOnClickListener(this);
		listView = (ListView) getView(R.id.listview);
		scoreTV = (TextView) getView(R.id.score);
		adapter = new ScoreAdapter<ScoreInfo>(this);
		listView.setAdapter(adapter);
	}

	private ListView listView;

	TextView scoreTV;

	private void load()
	{
		new JSHttp().post("/score/scoreHomePage", Resp.ScoreInfoListResp.class,
				new JSHttp.PostResponseListener()
				{
					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response)
					{
						try
						{
							Resp.ScoreInfoListResp _resp = (Resp.ScoreInfoListResp) response;
							if (_resp.success)
							{
								// Clearing first keeps rows from piling up, since load runs on
								// every resume and not only the first.
								adapter.removeAll();
								scoreTV.setText(_resp.score + "");
								adapter.add(_resp.infos);
								adapter.reload();
							}
						}
						catch (Exception e)
						{
							// A failed cast or a missing field ends up here and leaves the
							// previous list and score on screen; a reply without success also
							// leaves them untouched.
							Logger.error("", e.getMessage());
						}
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.actionButton3: // 积分规则
			startActivity(new Intent(this, ScoreRuleActivity.class));
			break;
		case R.id.actionButton1:
			onBackPressed();
			break;
		case R.id.mall_view:
			startActivity(new Intent(this, MallActivity.class));
			break;
		default:
			break;
		}
	}
}
