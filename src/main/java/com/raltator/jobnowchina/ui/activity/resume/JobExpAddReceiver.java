/*
 * Routes one work-experience broadcast to the full-time or part-time list of the open resume by
 * its "type" extra and applies it there through ResumeEntryUpdate, with entries matched by id.
 * fillJobExp redraws the rows only when the list changed.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.PartTimeJobInfo;

/**
 * Keeps the edited resume's work experience in step with AddFullTimeJobActivity ("type" 1) and
 * AddPartTimeJobActivity ("type" 2), which broadcast ACTION_ADD_JOB_EXP after each save (see
 * ResumeEntryUpdate). The rows are then redrawn.
 */
class JobExpAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    JobExpAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a loaded resume there is nothing to update, so the broadcast is dropped.
        if (ac.mResume == null) {
            return;
        }
        boolean changed;
        // A missing type reads as 0 and, like any value but 1 or 2, is ignored without a redraw.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            changed = ResumeEntryUpdate.apply(ac.mResume.fullTimeJobs, intent, new ResumeEntryUpdate.Id<FullJobInfo>() {
                @Override
                public int of(FullJobInfo entry) {
                    return entry.id;
                }
            });
        } else if (type == 2) {
            changed = ResumeEntryUpdate.apply(ac.mResume.partTimeJobs, intent, new ResumeEntryUpdate.Id<PartTimeJobInfo>() {
                @Override
                public int of(PartTimeJobInfo entry) {
                    return entry.id;
                }
            });
        } else {
            return;
        }
        // False here also covers a broadcast with no usable flag or entry.
        if (changed) {
            ac.fillJobExp();
        }
    }
}
