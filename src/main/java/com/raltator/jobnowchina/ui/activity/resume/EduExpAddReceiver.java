/*
 * Listens for the education editor's broadcast and applies it to the open resume's education list
 * through ResumeEntryUpdate, matching entries by Education id. The list is changed in place, and
 * fillAdu redraws the rows only when something was applied.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.Education;

/**
 * Keeps the edited resume's education list in step with AddAducationActivity, which broadcasts
 * ACTION_ADD_EDU_EXP after each save (see ResumeEntryUpdate). The rows are then redrawn.
 */
class EduExpAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    EduExpAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the resume is loaded are dropped.
        if (ac.mResume != null && ResumeEntryUpdate.apply(ac.mResume.educations, intent, new ResumeEntryUpdate.Id<Education>() {
            @Override
            public int of(Education entry) {
                return entry.id;
            }
        })) {
            ac.fillAdu();
        }
    }
}
