/*
 * Checks that an activity holds every listed permission and otherwise asks the system for them
 * under one request code. Callers build an instance with the nested builder, call
 * requestPermission with a callback, then forward the result's request code to
 * onRequestPermissionsResult, which runs the stored callback once all are granted.
 */
package com.galrilio.drawinggraffiti.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManagers {

    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 201;
    private final String[] permissionsList;
    private final AppCompatActivity activity;
    private PermissionCallback permissionCallback;

    private PermissionManagers(PermissionManagers.Builder builder) {
        this.activity = builder.activity;
        this.permissionsList = builder.permissionsList;
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true; otherwise it
     * returns false at the first permission not granted, and true for an empty list.
     */
    private boolean permissionGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        if (activity == null) {
            throw new IllegalArgumentException("Can't check permissions for null activity");
        }
        for (String permission : permissionsList) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public void requestPermission(PermissionCallback permissionCallback) {
        // Stored so onRequestPermissionsResult can run it after the system dialog answers.
        this.permissionCallback = permissionCallback;
        if (!permissionGranted()){
            ActivityCompat.requestPermissions(activity,permissionsList, PERMISSION_REQUEST_CODE);
        }else{
            permissionCallback.onFinish();
        }
    }
    public void onRequestPermissionsResult(int requestCode){
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Rechecks all permissions, so granting only some of them shows the toast instead of
            // running the callback.
            if (permissionGranted()) {
                permissionCallback.onFinish();
            } else {
                Toast.makeText(activity, "Opps..Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public static class Builder {
        private final AppCompatActivity activity;
        private String[] permissionsList;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public PermissionManagers.Builder permissionsList(String [] permissionsList) {
            this.permissionsList = permissionsList;
            return this;
        }

        /**
         * Set the permission list before building, since the check iterates it on API 23 and
         * above.
         */
        public PermissionManagers build() {
            return new PermissionManagers(this);
        }
    }
}
