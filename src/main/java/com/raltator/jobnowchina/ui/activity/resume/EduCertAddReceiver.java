package com.raltator.jobnowchina.ui.activity.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltator.jobnowchina.model.Cert;

import java.util.List;

/**
 * Keeps the edited resume's certificates in step with AddCertificateActivity, which broadcasts
 * ACTION_ADD_EDU_CERT after each save: "flag" 0 adds and 1 replaces the Cert in "mode" (matched
 * by id), 2 removes the one whose id is "mode_id". The rows are then redrawn.
 */
class EduCertAddReceiver extends BroadcastReceiver {
    final EditResumeActivity ac;

    EduCertAddReceiver(EditResumeActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ac.mResume == null) {
            return;
        }
        List<Cert> list = ac.mResume.certs;
        int flag = intent.getIntExtra("flag", -1);
        if (flag == 2) {
            int id = intent.getIntExtra("mode_id", 0);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id == id) {
                    list.remove(i);
                }
            }
        } else if (flag == 0 || flag == 1) {
            Cert cert = (Cert) intent.getSerializableExtra("mode");
            if (cert == null) {
                return;
            }
            int at = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == cert.id) {
                    at = i;
                    break;
                }
            }
            if (at >= 0) {
                list.set(at, cert);
            } else {
                list.add(cert);
            }
        } else {
            return;
        }
        ac.fillCert();
    }
}
