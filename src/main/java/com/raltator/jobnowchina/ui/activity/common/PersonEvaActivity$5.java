package com.raltator.jobnowchina.ui.activity.common;

import android.support.v4.view.ViewPager;

import com.raltator.jobnowchina.model.Tag;

/**
 * Keeps the dot indicator and the parent tag name in step with the shown page. position indexes
 * tags directly, since each page is one tags entry.
 */
class PersonEvaActivity$5 implements ViewPager.OnPageChangeListener {

    final PersonEvaActivity this$0;

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        this$0.mPointWidget.setPoint(position);
        if (this$0.tags != null && this$0.tags.size() > 0) {
            this$0.mParentTagName.setText(((Tag) this$0.tags.get(position)).getName());
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    PersonEvaActivity$5(PersonEvaActivity activity) {
        this.this$0 = activity;
    }
}
