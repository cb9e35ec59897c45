package io.realm;

/** Stand-in for Realm's RealmQuery: a query over every object of one class. */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return realm.readAll(clazz);
    }
}
