/*
 * Replaces Request.setDestinationInExternalPublicDir for tests that opt in through @Config
 * shadows. It resolves the public directory for dirType, creates it if needed, and sets the
 * destination to subPath beneath it.
 */
package app.calsatro.yogdarshangeeta;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Test-only: Robolectric refuses a non-standard public folder on sdk 29 and up, while a device
 * honours it for an app with legacy storage (targetSdk 28). This does what the framework's legacy
 * path does.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequestShadow extends ShadowDownloadManager.ShadowRequest {

    /**
     * Robolectric injects the Request being shadowed; returning it lets chained builder calls keep
     * working on the real object.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File file = Environment.getExternalStoragePublicDirectory(dirType);
        file.mkdirs();
        setDestinationFromBase(file, subPath);
        return request;
    }
}
