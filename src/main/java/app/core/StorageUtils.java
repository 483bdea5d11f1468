/*
 * Reports the external storage path and the free and total space of a file's filesystem in
 * megabytes.
 */
package app.core;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static String getSdCardPath(){
        return Environment.getExternalStorageDirectory().toString();
    }

    public static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());

        // The long casts keep the product from overflowing int: 4096-byte blocks × 25600 free
        // blocks = 104857600 bytes, divided by 1048576 gives 100.0.
        return (long) stat.getBlockSize() *(long)stat.getAvailableBlocks()/1048576f;
    }

    public static float megabytesTotal(File f) {
        StatFs stat = new StatFs(f.getPath());
        return (long) stat.getBlockCount() *(long)stat.getBlockSize()/1048576f;
    }
}
