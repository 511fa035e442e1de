// Stand-in for Realm's io.realm.Case (stubs/realm): in-process object store, see README.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
