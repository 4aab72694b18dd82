/*
 * Forwards a click on a score task's action button to the adapter's openPage, passing that task's
 * action code as captured when the row was bound.
 */
package com.raltator.jobnowchina.adapter;

import android.view.View;

import com.raltator.jobnowchina.model.ScoreInfo;

class ScoreActionClickListener implements View.OnClickListener
{
	final ScoreAdapter adapter;
	final ScoreInfo info;

	ScoreActionClickListener(ScoreAdapter adapter,ScoreInfo info)
	{
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View view)
	{
		
		String action = info.action;
		adapter.openPage(action);
	}
}
