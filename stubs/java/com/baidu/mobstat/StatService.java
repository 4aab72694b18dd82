// Stand-in for Baidu Mobile Statistics' StatService: counts page resumes and pauses, sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private static int resumes;
    private static int pauses;

    private StatService() {
    }

    public static synchronized void onResume(Context context) {
        resumes++;
    }

    public static synchronized void onPause(Context context) {
        pauses++;
    }

    public static synchronized int getResumeCount() {
        return resumes;
    }

    public static synchronized int getPauseCount() {
        return pauses;
    }
}
