package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.enums.ClientTransactionType;

import java.util.Date;

/**
 * Entity mapped to table "DB_CLIENT_TRANSACTION".
*/
public class DbClientTransaction {

    private Long id;
    private ClientTransactionType type;
    private String foreignClientTableIds;
    private Long operatorServerOId;
    private Date timestamp;

    public DbClientTransaction() {
    }

    public DbClientTransaction(Long id, ClientTransactionType type, String foreignClientTableIds, Long operatorServerOId, Date timestamp) {
        this.id = id;
        this.type = type;
        this.foreignClientTableIds = foreignClientTableIds;
        this.operatorServerOId = operatorServerOId;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ClientTransactionType getType() {
        return type;
    }

    public void setType(ClientTransactionType type) {
        this.type = type;
    }

    public String getForeignClientTableIds() {
        return foreignClientTableIds;
    }

    public void setForeignClientTableIds(String foreignClientTableIds) {
        this.foreignClientTableIds = foreignClientTableIds;
    }

    public Long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
