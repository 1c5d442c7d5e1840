package com.selrolix.itouchbase.database;

/**
 * Entity mapped to table "DB_ASSET_TYPE_DB_TASK_TYPE".
*/
public class DbAssetTypeDbTaskType {

    private Long id;
    private Long dbAssetTypeIdFK;
    private Long dbTaskTypeIdFK;

    public DbAssetTypeDbTaskType() {
    }

    public DbAssetTypeDbTaskType(Long id, Long dbAssetTypeIdFK, Long dbTaskTypeIdFK) {
        this.id = id;
        this.dbAssetTypeIdFK = dbAssetTypeIdFK;
        this.dbTaskTypeIdFK = dbTaskTypeIdFK;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDbAssetTypeIdFK() {
        return dbAssetTypeIdFK;
    }

    public void setDbAssetTypeIdFK(Long dbAssetTypeIdFK) {
        this.dbAssetTypeIdFK = dbAssetTypeIdFK;
    }

    public Long getDbTaskTypeIdFK() {
        return dbTaskTypeIdFK;
    }

    public void setDbTaskTypeIdFK(Long dbTaskTypeIdFK) {
        this.dbTaskTypeIdFK = dbTaskTypeIdFK;
    }

}
