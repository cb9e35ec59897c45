/*
 * Application startup that initialises Realm and registers golf_list.realm as the default database
 * before any activity or Realm.getDefaultInstance call can open it.
 */
package com.melnerex.golfcoursebuilder;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import androidx.multidex.MultiDexApplication;

public class GolfCourseBuilderAR extends MultiDexApplication {

    @Override
    public void onCreate() {
        Log.d("GolfCourseBuilder", "Start APP");
        // Realm Database init
        Realm.init(this);

        // A schema change deletes the stored database file instead of migrating it, so saved data
        // does not survive such a change.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("golf_list.realm")
                .deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfig);

        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
