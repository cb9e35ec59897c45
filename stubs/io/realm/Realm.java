package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for Realm, whose engine is native Android code that can't load on the JVM. The default
 * configuration's file in the app's files folder holds the objects as JSON, one array per class
 * (simple) name: {"Course": [{"name": ..., "latitude": ...}, ...]}. Queries read the whole file.
 */
public class Realm {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final File file;

    private Realm(File file) {
        this.file = file;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        // A fresh instance each call; Realm reuses one per thread.
        return new Realm(new File(context.getFilesDir(), defaultConfiguration.getRealmFileName()));
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    <E> RealmResults<E> readAll(Class<E> clazz) {
        RealmResults<E> results = new RealmResults<>();
        if (!file.exists()) return results;
        Gson gson = new Gson();
        try (Reader reader = new FileReader(file)) {
            JsonArray array = gson.fromJson(reader, JsonObject.class).getAsJsonArray(clazz.getSimpleName());
            if (array != null) {
                array.forEach(element -> results.add(gson.fromJson(element, clazz)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
        return results;
    }

    /**
     * Does nothing, unlike Realm, which releases the instance.
     */
    public void close() {
    }
}
