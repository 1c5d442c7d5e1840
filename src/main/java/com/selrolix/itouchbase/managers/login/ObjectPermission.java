/*
 * Enumerates three kinds of object access: create, read and write.
 */
package com.selrolix.itouchbase.managers.login;

public enum ObjectPermission {
    Create,
    Read,
    Write
}
