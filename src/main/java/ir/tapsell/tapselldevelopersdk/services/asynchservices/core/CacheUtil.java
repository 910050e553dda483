/*
 * Chooses the cache directory and reports the state of external storage. External storage is used
 * only when it is mounted writable and saveOnExternalMemory agrees; since that returns false,
 * getCacheDir returns the app's internal cache directory.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.File;

public class CacheUtil implements NoProguard{
    public static final int IO_BUFFER_SIZE = 1024;

    private CacheUtil() {
    }

    public static boolean canSaveOnExternalMemory() {
        return isExternalStorageWritable() && saveOnExternalMemory();
    }

    public static File getCacheDir(Context context) {
        if (canSaveOnExternalMemory()) {
            return getExternalCacheDir(context);
        } else {
            return context.getCacheDir();
        }

    }

    public static File getExternalCacheDir(Context context) {
        File file;
        if (hasExternalCacheDir()) {
            file = context.getExternalCacheDir();
        } else {
            // Below API 8 there is no platform call, so the usual per-package path under the
            // external storage root is built by hand; the directory is not created here.
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            file = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return file;
    }

    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count as readable but not as writable.
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageRemovable() {
        // Before API 9 removability cannot be queried, so storage is assumed removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean saveOnExternalMemory() {
        return false;
    }

}
