/*
 * Opens the person detail screen for one recommended person. It builds a Person holding only the
 * system uid, passes it under the "person" extra, and starts the screen from the adapter's weakly
 * held context. Each listener is tied to the person whose card it was attached to.
 */
package com.raltator.jobnowchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.RecomendPerson;
import com.raltator.jobnowchina.ui.activity.Home.PersonDetailActivity;

class RecommendPersonClickListener implements View.OnClickListener
{
	final RecommendAdapter adapter;
	final RecomendPerson person;

	RecommendPersonClickListener(RecommendAdapter adapter,RecomendPerson person)
	{
		this.adapter = adapter;
		this.person = person;
	}

	@Override
	public void onClick(View view)
	{
		// Only uid is filled, so the detail page receives nothing else about the person from here.
		Person selectedPerson = new Person();
		selectedPerson.uid = person.getSystemUid();
		//open person detail page
		Intent intent = new Intent((Context) adapter.mContext.get(), PersonDetailActivity.class);
		intent.putExtra("person", selectedPerson);
		((Context) adapter.mContext.get()).startActivity(intent);
	}
}
