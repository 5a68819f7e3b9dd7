// Stand-in for the device's media store (authority "media"). Robolectric's own fake writes an
// insert to a randomised cache path, while the app expects a device's behaviour: an image
// inserted with DISPLAY_NAME and RELATIVE_PATH lands at
// <external storage>/RELATIVE_PATH/DISPLAY_NAME. Register it with
// org.robolectric.Robolectric.setupContentProvider(device.MediaStoreProvider.class, "media").
// Only insert and openFile do work; query, getType, delete and update answer null or 0.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    /** Row id -> file the row stands for. */
    private final Map<Long, File> files = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (values == null || values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == null) {
            return null;
        }
        String displayName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File folder = relativePath == null
                ? Environment.getExternalStorageDirectory()
                : new File(Environment.getExternalStorageDirectory(), relativePath);
        long id = nextId++;
        File file = new File(folder, displayName);
        files.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try {
            synchronized (this) {
                file = files.get(ContentUris.parseId(uri));
            }
        } catch (NumberFormatException | UnsupportedOperationException e) {
            throw new FileNotFoundException("Not a media row: " + uri);
        }
        if (file == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File folder = file.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new FileNotFoundException("Cannot create " + folder);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
