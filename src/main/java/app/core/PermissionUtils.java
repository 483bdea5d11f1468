package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * Camera requests use request code 1 and storage requests use code 2; result handlers must match
 * these numbers.
 */
public class PermissionUtils {


    private static void logPermission(String message){
        PermissionUtils.debug("permission","PermissionSettings",message);
    }

    public static boolean isIssetCameraPermission(Context context){

        // The check goes through ContextCompat, whose result is compared with
        // PackageManager.PERMISSION_GRANTED.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            Log.i("GCM Android Example", "CAMERA permission has not been granted.");
            return false;
        }

        Log.i("GCM Android Example", "CAMERA permission has already been granted. Displaying camera preview.");
        return true;
    }

    public static boolean isIssetWriteExternalStoragePermission(Context context){

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            logPermission("Write external storage permission has not been granted.");
            return false;
        }

        logPermission("Write external storage permission has already been granted. Displaying camera preview.");
        return true;
    }


    /**
     * Holds the last activity passed in so the Snackbar click can request permissions; the weak
     * reference lets that activity go once it is gone.
     */
    private static WeakReference<Activity> activity;

    public static void requestCameraPermission(Activity activity, View resourceView) {
        PermissionUtils.debug("permission","PermissionSettings",
                "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i("GCM Android Example", "Displaying camera permission rationale to provide additional context.");
            // In the camera path the field is set only when a rationale is shown, the only case
            // where the click listener reads it.
            PermissionUtils.activity = new WeakReference<>(activity);

            // LENGTH_INDEFINITE keeps the rationale on screen until the user acts, and the request
            // is sent only after the OK tap.
            Snackbar.make(resourceView, StringIds.permission_camera_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(StringIds.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Request Camera permission
                            ActivityCompat.requestPermissions(PermissionUtils.activity.get(),
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                    })
                    .show();
        } else {

            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }


    public static void requestWriteExternalStoragePermission(Activity activity, View resourceView) {

        PermissionUtils.debug("permission","PermissionSettings",
                "Write external storage permission has NOT been granted. Requesting permission.");

        // Here the field is set before the branch, unlike the camera path, so it is updated even
        // when no rationale is shown.
        PermissionUtils.activity = new WeakReference<>(activity);

        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Snackbar.make(resourceView, StringIds.permission_write_external_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(StringIds.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Request write external storage permission
                            ActivityCompat.requestPermissions(PermissionUtils.activity.get(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    })
                    .show();
        } else {
            // With no rationale to show, the system dialog is requested straight away.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
        }
    }


    public static void debug(String tag, String className, String massage) {
        // No separator is placed before "massage is:", so it runs straight into the class name.
        Log.d(tag, "class is: "+className+"massage is: "+massage);
    }

}
