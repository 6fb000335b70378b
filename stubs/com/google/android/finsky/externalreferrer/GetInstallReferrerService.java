// Stand-in for the store's install-referrer service (the store app is a host and is not rebuilt
// here): the binder that the install-referrer library binds to, answering for the package that
// asks with the referrer it was given, the time it was given (the click) and that package's info.
package com.google.android.finsky.externalreferrer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {

    private final Context context;
    private final String referrer;
    /**
     * This is set when the stub is built, not by any click, so it is the time installStore ran.
     */
    private final long clickTimestampSeconds = System.currentTimeMillis() / 1000;

    public GetInstallReferrerService(Context context, String referrer) {
        this.context = context;
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) throws RemoteException {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(request.getString("package_name"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException("not installed: " + request.getString("package_name"));
        }
        long installBeginTimestampSeconds = packageInfo.firstInstallTime / 1000;
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", clickTimestampSeconds);
        answer.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        answer.putString("install_version", packageInfo.versionName);
        answer.putLong("referrer_click_timestamp_server_seconds", clickTimestampSeconds);
        answer.putLong("install_begin_timestamp_server_seconds", installBeginTimestampSeconds);
        return answer;
    }
}
