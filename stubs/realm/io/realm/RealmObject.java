// Stand-in for Realm's io.realm.RealmObject (stubs/realm): in-process object store, see README.
package io.realm;

/**
 * Base class of the entities.
 */
public abstract class RealmObject {
    /** Removes the stored row with this object's primary key. */
    public final void deleteFromRealm() {
        synchronized (Realm.STORE) {
            Realm.table(getClass()).remove(Realm.key(this));
        }
    }
}
