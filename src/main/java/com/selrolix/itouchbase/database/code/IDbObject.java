package com.selrolix.itouchbase.database.code;

/**
 * Interface for database object classes.
 */
public interface IDbObject
{

    Long getId();
    void setId(Long id);

    /**
     * Removes the relations of this object.
     */
    boolean unlinkRelations();
}
