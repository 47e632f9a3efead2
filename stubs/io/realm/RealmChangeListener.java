// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
