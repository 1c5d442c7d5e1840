/*
 * Database objects that, beyond IDbObject's local id, expose a server id.
 */
package com.selrolix.itouchbase.database.code;

public interface IDbObjectHaveServerOIdKey extends IDbObject {
    Long getServerOId();
}
