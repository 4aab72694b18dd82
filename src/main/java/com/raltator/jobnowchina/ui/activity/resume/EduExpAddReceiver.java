package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.Education;

import java.util.List;

/**
 * Keeps the edited resume's education list in step with AddAducationActivity, which broadcasts
 * ACTION_ADD_EDU_EXP after each save: "flag" 0 adds and 1 replaces the Education in "mode"
 * (matched by id), 2 removes the entry whose id is "mode_id". The rows are then redrawn.
 */
class EduExpAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    EduExpAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ac.mResume == null) {
            return;
        }
        List<Education> list = ac.mResume.educations;
        int flag = intent.getIntExtra("flag", -1);
        if (flag == 2) {
            int id = intent.getIntExtra("mode_id", 0);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id == id) {
                    list.remove(i);
                }
            }
        } else if (flag == 0 || flag == 1) {
            Education edu = (Education) intent.getSerializableExtra("mode");
            if (edu == null) {
                return;
            }
            int at = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == edu.id) {
                    at = i;
                    break;
                }
            }
            if (at >= 0) {
                list.set(at, edu);
            } else {
                list.add(edu);
            }
        } else {
            return;
        }
        ac.fillAdu();
    }
}
