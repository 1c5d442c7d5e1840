/*
 * Holds one row linking a dynamic property instance to a predefined value: its own id plus two
 * foreign keys, all nullable Longs. The instance DAO's predefined-value query joins this type,
 * matching DbDynamicPropertyInstanceIdFK to instance ids and filtering on DbPredefinedValueIdFK.
 */
package com.selrolix.itouchbase.database;

public class DbDynamicPropertyInstanceDbPredefinedValue {

    private Long id;
    private Long dbDynamicPropertyInstanceIdFK;
    private Long dbPredefinedValueIdFK;

    public DbDynamicPropertyInstanceDbPredefinedValue(Long id, Long dbDynamicPropertyInstanceIdFK,
                                                      Long dbPredefinedValueIdFK) {
        this.id = id;
        this.dbDynamicPropertyInstanceIdFK = dbDynamicPropertyInstanceIdFK;
        this.dbPredefinedValueIdFK = dbPredefinedValueIdFK;
    }

    /**
     * Leaves all three fields null, to be filled through the setters.
     */
    public DbDynamicPropertyInstanceDbPredefinedValue() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDbDynamicPropertyInstanceIdFK() {
        return dbDynamicPropertyInstanceIdFK;
    }

    public void setDbDynamicPropertyInstanceIdFK(Long dbDynamicPropertyInstanceIdFK) {
        this.dbDynamicPropertyInstanceIdFK = dbDynamicPropertyInstanceIdFK;
    }

    public Long getDbPredefinedValueIdFK() {
        return dbPredefinedValueIdFK;
    }

    public void setDbPredefinedValueIdFK(Long dbPredefinedValueIdFK) {
        this.dbPredefinedValueIdFK = dbPredefinedValueIdFK;
    }
}
