/*
 * Holds the dependencies passed to its constructor, plus a t2.c_2 built from the app's context, in
 * final fields that are set once.
 */
package instanceid;

import android.content.Context;

import k5.d_2;

import n5.b_2;

import o5.f_2;

import u5.h_2;

public final class InstanceIdComponent {

    public final c5.c_2 app;
    public final PackageInfoCache packageInfoCache;
    public final t2.c_2 storage;
    public final b_2<h_2> heartBeatInfo;
    public final b_2<d_2> transportProvider;
    public final f_2 settingsProvider;

    public InstanceIdComponent(c5.c_2 app, PackageInfoCache packageInfoCache, b_2<h_2> heartBeatInfo, b_2<d_2> transportProvider, f_2 settingsProvider)
    {
        // app.a() is called before the field app.a is read, the same order extractAppId uses
        // before each field read.
        app.a();
        Context context = app.a;
        t2.c_2 storage = new t2.c_2(context);
        this.app = app;
        this.packageInfoCache = packageInfoCache;
        this.storage = storage;
        this.heartBeatInfo = heartBeatInfo;
        this.transportProvider = transportProvider;
        this.settingsProvider = settingsProvider;
    }
}
