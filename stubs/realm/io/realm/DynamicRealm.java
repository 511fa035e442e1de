// Stand-in for Realm's io.realm.DynamicRealm (stubs/realm): in-process object store, see README.
package io.realm;

/**
 * Only the parameter type of RealmMigration.migrate; the store has no schema to migrate.
 */
public class DynamicRealm {
}
