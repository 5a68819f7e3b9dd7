package com.galrilio.drawinggraffiti.Ui;

import android.content.Context;
import android.os.Environment;

import com.galrilio.drawinggraffiti.R;

/**
 * The folder where saved pictures land: DCIM/<app name> in the external storage, where the media
 * store puts an image saved with RELATIVE_PATH "DCIM/<app name>".
 */
public class pathsFile {

    public static String getFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM
                + "/" + context.getString(R.string.app_name);
    }
}
