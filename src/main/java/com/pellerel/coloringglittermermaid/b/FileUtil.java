package com.pellerel.coloringglittermermaid.b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage permission, output files for saved pictures, and the reward flags kept in the default
 * preferences.
 */
public class FileUtil {

    /**
     * Process-wide; set from the permission check or its result.
     */
    private static boolean permissionGranted = false;

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    public static void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Returns true when storage write is granted. Otherwise it asks with request code 456 and
     * returns false; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 456);
        return false;
    }

    /**
     * Creates a new empty file such as Pictures/<folderName>/IMG_20240131_154500_0.jpg. The
     * counter moves on while the name is taken. Returns null when the folder or file can't be
     * made.
     */
    public static File getOutputFile(Context context, String folderName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            for (int i = 0; ; i++) {
                File file = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
                if (file.createNewFile()) {
                    return file;
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True once the flag "rewarded_<picIndex>" has been stored by saveBoolean.
     */
    public static boolean isPicRewarded(Context context, int picIndex) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rewarded_" + picIndex, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
