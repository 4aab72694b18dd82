/*
 * Listens for the certificate editor's broadcast and applies it to the open resume's certificate
 * list through ResumeEntryUpdate, matching entries by Cert id. The list is changed in place, and
 * fillCert redraws the rows only when something was applied.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.Cert;

/**
 * Keeps the edited resume's certificates in step with AddCertificateActivity, which broadcasts
 * ACTION_ADD_EDU_CERT after each save (see ResumeEntryUpdate). The rows are then redrawn.
 */
class EduCertAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    EduCertAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the resume is loaded are dropped.
        if (ac.mResume != null && ResumeEntryUpdate.apply(ac.mResume.certs, intent, new ResumeEntryUpdate.Id<Cert>() {
            @Override
            public int of(Cert entry) {
                return entry.id;
            }
        })) {
            ac.fillCert();
        }
    }
}
