// Stand-in for Realm's io.realm.RealmConfiguration (stubs/realm): in-process object store, see README.
package io.realm;

/**
 * Accepted and ignored: the in-process store has no file, schema version or migration.
 */
public class RealmConfiguration {
    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
