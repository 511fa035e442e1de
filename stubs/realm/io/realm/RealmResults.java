// Stand-in for Realm's io.realm.RealmResults (stubs/realm): in-process object store, see README.
package io.realm;

import java.util.ArrayList;

/**
 * A snapshot list of stored rows.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults() {
    }

    public void deleteAllFromRealm() {
        for (E row : this) {
            row.deleteFromRealm();
        }
        clear();
    }
}
