/*
 * Integer request codes for camera and external-storage write permission requests.
 */
package app.calsatro.yogdarshangeeta.permission;

public class PermissionCode {
    public final static int PERMISSIONCAMERA = 1;
    public final static int PERMISSIONWRITEEXTERNAL = 2;
}
