package com.selrolix.itouchbase.database;

import java.util.Date;

/**
 * Entity mapped to table "DB_LITE_ACTIVITY".
*/
public class DbLiteActivity {

    private Long id;
    private String description;
    private Long operatorServerOId;
    private Date startTimestamp;

    public DbLiteActivity() {
    }

    public DbLiteActivity(Long id, String description, Long operatorServerOId, Date startTimestamp) {
        this.id = id;
        this.description = description;
        this.operatorServerOId = operatorServerOId;
        this.startTimestamp = startTimestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Date startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

}
