// Stand-in for the QR scanner's CameraManager: no camera here; it only keeps the context given.
package com.zbar.lib.camera;

import android.content.Context;

public class CameraManager {
    private static Context context;

    public static void init(Context context) {
        CameraManager.context = context;
    }
}
