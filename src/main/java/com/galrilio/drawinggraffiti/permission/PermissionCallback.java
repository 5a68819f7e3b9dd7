/*
 * Callback interface whose onFinish runs once required permissions are held.
 */
package com.galrilio.drawinggraffiti.permission;

public interface PermissionCallback {

    void onFinish();
}
