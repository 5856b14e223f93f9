/*
 * Keeps one Context in a static field. ProcessLoadTask reads it, so the field must be set before
 * that task runs.
 */
package com.gardatix.booster.pro.common;

import android.content.Context;

public class AppContextHolder {
    public static Context context;

    public AppContextHolder() {
    }
}
