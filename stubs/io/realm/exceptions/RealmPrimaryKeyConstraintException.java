// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm.exceptions;

/** Thrown when an object would get a primary key value that another object of its class already has. */
public class RealmPrimaryKeyConstraintException extends IllegalArgumentException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
