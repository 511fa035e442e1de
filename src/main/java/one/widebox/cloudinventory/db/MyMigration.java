/*
 * Implements Realm's migration callback with an empty body, so whatever the old and new versions
 * are, it makes no schema or data change.
 */
package one.widebox.cloudinventory.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
