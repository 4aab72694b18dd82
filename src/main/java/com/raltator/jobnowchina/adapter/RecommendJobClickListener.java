/*
 * Opens the quick job detail screen for one job, passing its job id under the "jobId" extra. The
 * screen is started from the adapter's weakly held context. The adapter and the job are captured
 * when the row is bound, so each card opens the job it was built for.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;

class RecommendJobClickListener implements View.OnClickListener
{
	final RecommendAdapter adapter;
	final NetPartTimeJob job;

	RecommendJobClickListener(RecommendAdapter adapter,NetPartTimeJob job)
	{
		this.adapter = adapter;
		this.job = job;
	}

	@Override
	public void onClick(View view)
	{
		Intent it = new Intent((Context) adapter.mContext.get(), QuickJobDetailActivity.class);
		it.putExtra("jobId", job.getJobId());
		((Context) adapter.mContext.get()).startActivity(it);
	}

}
