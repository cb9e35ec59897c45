package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm's RealmResults: read at once, so always loaded. */
public class RealmResults<E> extends ArrayList<E> {
    public boolean isLoaded() {
        return true;
    }
}
