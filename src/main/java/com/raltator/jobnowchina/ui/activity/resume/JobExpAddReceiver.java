package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.FullJobInfo;
import com.raltator.jobnowchina.model.PartTimeJobInfo;

import java.util.List;

/**
 * Keeps the edited resume's work experience in step with AddFullTimeJobActivity ("type" 1) and
 * AddPartTimeJobActivity ("type" 2), which broadcast ACTION_ADD_JOB_EXP after each save: "flag" 0
 * adds and 1 replaces the entry in "mode" (matched by id), 2 removes the one whose id is
 * "mode_id". The rows are then redrawn.
 */
class JobExpAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    JobExpAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ac.mResume == null) {
            return;
        }
        int flag = intent.getIntExtra("flag", -1);
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            List<FullJobInfo> list = ac.mResume.fullTimeJobs;
            if (flag == 2) {
                int id = intent.getIntExtra("mode_id", 0);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).id == id) {
                        list.remove(i);
                    }
                }
            } else if (flag == 0 || flag == 1) {
                FullJobInfo job = (FullJobInfo) intent.getSerializableExtra("mode");
                if (job == null) {
                    return;
                }
                int at = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == job.id) {
                        at = i;
                        break;
                    }
                }
                if (at >= 0) {
                    list.set(at, job);
                } else {
                    list.add(job);
                }
            } else {
                return;
            }
        } else if (type == 2) {
            List<PartTimeJobInfo> list = ac.mResume.partTimeJobs;
            if (flag == 2) {
                int id = intent.getIntExtra("mode_id", 0);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).id == id) {
                        list.remove(i);
                    }
                }
            } else if (flag == 0 || flag == 1) {
                PartTimeJobInfo job = (PartTimeJobInfo) intent.getSerializableExtra("mode");
                if (job == null) {
                    return;
                }
                int at = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == job.id) {
                        at = i;
                        break;
                    }
                }
                if (at >= 0) {
                    list.set(at, job);
                } else {
                    list.add(job);
                }
            } else {
                return;
            }
        } else {
            return;
        }
        ac.fillJobExp();
    }
}
