package com.galrilio.drawinggraffiti.Ui;

import android.content.Context;
import android.os.Environment;

import com.galrilio.drawinggraffiti.R;

/**
 * The folder where saved pictures land: DCIM/<app name> in the public storage.
 */
public class pathsFile {

    public static String getFilePath(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/" + context.getString(R.string.app_name);
    }
}
