package com.selrolix.itouchbase.database;

/**
 * Entity mapped to table "DBNOT_SCHEDULED_TASK_TYPES".
*/
public class DBNotScheduledTaskTypes {

    private Long id;
    private Long dbAssetIdFK;
    private Long dbTaskTypeIdFK;

    public DBNotScheduledTaskTypes() {
    }

    public DBNotScheduledTaskTypes(Long id, Long dbAssetIdFK, Long dbTaskTypeIdFK) {
        this.id = id;
        this.dbAssetIdFK = dbAssetIdFK;
        this.dbTaskTypeIdFK = dbTaskTypeIdFK;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDbAssetIdFK() {
        return dbAssetIdFK;
    }

    public void setDbAssetIdFK(Long dbAssetIdFK) {
        this.dbAssetIdFK = dbAssetIdFK;
    }

    public Long getDbTaskTypeIdFK() {
        return dbTaskTypeIdFK;
    }

    public void setDbTaskTypeIdFK(Long dbTaskTypeIdFK) {
        this.dbTaskTypeIdFK = dbTaskTypeIdFK;
    }

}
