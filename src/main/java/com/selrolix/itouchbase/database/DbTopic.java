package com.selrolix.itouchbase.database;

/**
 * Entity mapped to table "DB_TOPIC".
*/
public class DbTopic {

    private Long id;
    private String subscribed;

    public DbTopic() {
    }

    public DbTopic(Long id, String subscribed) {
        this.id = id;
        this.subscribed = subscribed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

}
