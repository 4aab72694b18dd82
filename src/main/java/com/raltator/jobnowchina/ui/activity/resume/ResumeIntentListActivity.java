/*
 * Builds a read-only screen from a list of Tag objects passed in the launching Intent under
 * "tags", nesting them three levels deep. Each top-level tag becomes an inflated section titled
 * with its name, and each of its childs becomes a row inside that section. The childs of each
 * row's tag are handed to a FlowLayout for display. onCreate reads the extra before calling
 * initView, which walks the first two levels with nested loops.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Tag;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.List;

public class ResumeIntentListActivity extends BaseActivity {
	private List<Tag> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_intent_list);
		setTitle(R.string.intent_detail);
		tags = (List<Tag>) getIntent().getSerializableExtra("tags");
		initView();
	}

	private void initView() {
		final LayoutInflater inflater = getLayoutInflater();
		final int size = AppUtils.sizeOfCollection(tags);
		final LinearLayout content = (LinearLayout) getView(R.id.content);
		for (int i = 0; i < size; i++) {
			final Tag t = tags.get(i);
			final View pt = inflater.inflate(R.layout.view_resume_intent_1,
					null);
			((TextView) pt.findViewById(R.id.title1)).setText(t.name);
			final LinearLayout content1 = (LinearLayout) pt
					.findViewById(R.id.content1);
			final int size1 = AppUtils.sizeOfCollection(t.childs);
			for (int j = 0; j < size1; j++) {
				final Tag ct = t.childs.get(j);
				final View cl = inflater.inflate(R.layout.view_resume_intent_2,
						null);
				((TextView) cl.findViewById(R.id.title2)).setText(ct.name);
				((FlowLayout) cl.findViewById(R.id.flowlayout))
						.addDisplayAll(ct.childs);
				content1.addView(cl);
			}
			// A section is attached to the screen only after all its child rows have been appended
			// to its content1 container.
			content.addView(pt);
		}
	}
}
