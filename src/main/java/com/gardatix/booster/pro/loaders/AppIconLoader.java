/*
 * Picasso request handler that turns "pname:" URIs into app icon bitmaps. The package name after
 * the colon is looked up through PackageManager. Its icon resource is loaded from that package's
 * resources at the launcher's large-icon density and converted to a bitmap. If the app declares no
 * icon or the resource is missing, a system default app icon is used instead; that icon is built
 * once and cached. An unknown package makes load return null.
 */
package com.gardatix.booster.pro.loaders;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class AppIconLoader extends RequestHandler {

    private Bitmap defaultIcon;
    /**
     * Uses the launcher's large-icon density so that icons are fetched at the size the launcher
     * itself uses.
     */
    private final int density;
    private final PackageManager packageManager;

    public AppIconLoader(Context context) {
        this.density = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
        this.packageManager = context.getPackageManager();
    }

    private Bitmap loadAppIcon(ApplicationInfo info) {
        try {
            Resources res = packageManager.getResourcesForApplication(info.packageName);
            if (res != null) {
                int iconId = info.icon;
                // An icon id of 0 means the app declares no icon, so the default icon is returned
                // instead.
                if (iconId != 0) {
                    return loadResourceIcon(res, iconId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return getDefaultIcon();
    }

    @SuppressWarnings("deprecation")
    private Bitmap loadResourceIcon(Resources res, int iconId) {
        Drawable d;
        try {
            // API 22 and up use the overload that takes a theme (passed as null), API 15 to 21 use
            // the two-argument form, and older releases load the drawable without a density.
            if (Build.VERSION.SDK_INT >= 22) {
                d = res.getDrawableForDensity(iconId, this.density, null);
            } else if (Build.VERSION.SDK_INT >= 15) {
                d = res.getDrawableForDensity(iconId, this.density);
            } else {
                d = res.getDrawable(iconId);
            }
        } catch (Resources.NotFoundException e) {
            return getDefaultIcon();
        }
        return BitmapUtils.drawableToBitmap(d);
    }

    private Bitmap loadPackageIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
        return loadAppIcon(info);
    }

    private Bitmap getDefaultIcon() {
        // The default icon is created on first use and kept in the field, so every later miss
        // reuses the same bitmap.
        if (defaultIcon == null) {
            if (Build.VERSION.SDK_INT >= 15) {
                defaultIcon = BitmapUtils.drawableToBitmap(
                        Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, this.density));
            } else {
                defaultIcon = BitmapUtils.drawableToBitmap(Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon));
            }
        }
        return defaultIcon;
    }

    // Request URIs have the form "pname:<package name>"
    @Override
    public Result load(Request request, int networkPolicy) {
        Bitmap bitmap;
        try {
            // The URI string is split at ':' and element 1 is taken; for example,
            // "pname:com.example.app" gives "com.example.app". The result is reported as loaded
            // from disk.
            bitmap = loadPackageIcon(request.uri.toString().split(":")[1]);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Only URIs whose scheme is "pname" are passed on to load.
        return data.uri != null && TextUtils.equals(data.uri.getScheme(), "pname");
    }
}
