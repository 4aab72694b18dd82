/*
 * Builds the score rules screen as rows of a task name and the points it awards, appended in order
 * to the content layout. The rows for completing a resume and for taking part in a job appear only
 * for personal users, so a personal user sees nine rows and any other user sees seven.
 */
package com.raltator.jobnowchina.ui.activity.score;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * 积分规则
 */
public class ScoreRuleActivity extends BaseActivity
{

	private LinearLayout mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rule);
		setTitle(R.string.score_rule);
		mContent = (LinearLayout) getView(R.id.content);
		fillViews();
	}

	private void fillViews()
	{
		final boolean person = User.getUser().isPerson();// 是否个人用户
		addItemView("新用户注册", 20);
		addItemView("完善个人信息", 10);
		if (person)
			addItemView("完善个人简历", 10);
		addItemView("实名认证", 10);
		addItemView("设置交易密码", 10);
		addItemView("添加银行卡", 10);
		addItemView("发布工作", 2);
		if (person)
			addItemView("参与工作", 1);
		addItemView("评论", 1);
	}

	/**
	 * Counts the rows added so far, and its parity picks the row background: row 0 is white, row 1
	 * is #F6F6F6, row 2 is white again.
	 */
	int count;

	private void addItemView(String title, int score)
	{
		View v = getLayoutInflater().inflate(R.layout.view_score_rule_item,
				null);
		TextView rule_name = (TextView) v.findViewById(R.id.rule_name);
		TextView rule_score = (TextView) v.findViewById(R.id.rule_score);
		rule_name.setText(title);
		rule_score.setText("+" + score);
		if (count % 2 == 0)
			v.setBackgroundColor(getResources().getColor(R.color.white));
		else
			v.setBackgroundColor(Color.parseColor("#F6F6F6"));
		mContent.addView(v);
		count++;
	}
}
