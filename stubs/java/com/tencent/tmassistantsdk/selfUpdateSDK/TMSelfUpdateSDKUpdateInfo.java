/*
 * Stand-in for the Tencent app-store self-update SDK (com.tencent.tmassistantsdk.selfUpdateSDK):
 * only the members this app calls.
 * Result of an update check: status 0 is a successful check, 1 a failed one; a new APK size of
 * 0 means that no newer version exists.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

public class TMSelfUpdateSDKUpdateInfo {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CHECKUPDATE_FAILURE = 1;
    public static final int UpdateMethod_NoUpdate = 0;

    private final int status;
    private final int updateMethod;
    private final long newApkSize;
    private final long patchSize;
    private final String updateDownloadUrl;

    public TMSelfUpdateSDKUpdateInfo(int status, int updateMethod, long newApkSize, long patchSize,
                                     String updateDownloadUrl) {
        this.status = status;
        this.updateMethod = updateMethod;
        this.newApkSize = newApkSize;
        this.patchSize = patchSize;
        this.updateDownloadUrl = updateDownloadUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdateMethod() {
        return updateMethod;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }
}
