// Stand-in for the AMap 3D map SDK's MapsInitializer: remembers the context, loads nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context ctx) throws RemoteException {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }
}
