// Stand-in for Realm's io.realm.RealmMigration (stubs/realm): in-process object store, see README.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
