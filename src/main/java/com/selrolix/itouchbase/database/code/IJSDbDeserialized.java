/*
 * Serializable web API payloads exposing a server id; each buildCore here takes this type.
 */
package com.selrolix.itouchbase.database.code;

import java.io.Serializable;

public interface IJSDbDeserialized extends Serializable
{


    Long getServerOId();

}
