// Stand-in for Realm's io.realm.Sort (stubs/realm): in-process object store, see README.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
