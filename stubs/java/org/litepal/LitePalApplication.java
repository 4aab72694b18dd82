// Stand-in for LitePal 1.x's LitePalApplication: remembers the application as the ORM's context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /** The running application (what the stand-in's database is opened on). */
    public static Context getContext() {
        // Gives null before any setup here, where LitePal throws a GlobalException instead.
        return sContext;
    }

    /** For hosts whose Application is not a LitePalApplication. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
