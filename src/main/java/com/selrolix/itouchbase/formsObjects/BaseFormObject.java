package com.selrolix.itouchbase.formsObjects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;

import java.io.Serializable;

/**
 * We follow a pattern:
 * <p>
 * <p>
 * The database objects must map a JS Object that we receive from the Web API
 * Server
 */

public abstract class BaseFormObject implements Serializable {

    /**
     * Filled lazily by getDatabaseObject and never cleared here.
     */
    private IDbObjectHaveServerOIdKey databaseObject;
    private Long id;
    private Long serverOId;
    private boolean isBuiltFromDatabase;

    public BaseFormObject() {
    }

    /**
     * Return the database ID, loading the database object first if needed.
     */
    public Long getId() {
        /**
         * Do not delete this line. We use a "lazy load" methodology:
         */
        this.getDatabaseObject();
        // The id may still be null if the database lookup found nothing and setId was never
        // called.
        return id;
    }

    /**
     * "Lazy load" object, when is requested.
     *
     * @return the database object related at this object
     */
    @JsonIgnore
    public IDbObjectHaveServerOIdKey getDatabaseObject() {
        // While the lookup keeps returning null, every call queries the database again.
        if (databaseObject == null) {
            // Pull it from the database
            this.databaseObject = loadObjectFromDatabase();
            if (databaseObject != null) {
                // Keeps id in step with the loaded record; any id set earlier is overwritten.
                this.setId(databaseObject.getId());
            }
        }
        return databaseObject;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    /**
     * Accesso come variabile diretta perchè in questo momento dovremo avere
     * tutto in ram e intatto
     */
    public Long getServerOId() {
        return serverOId;
    }

    public void setServerOId(Long pOId) {
        this.serverOId = pOId;
    }

    public boolean isBuiltFromDatabase() {
        return isBuiltFromDatabase;
    }

    public void setBuiltFromDatabase(boolean pIsBuiltFromDatabase) {
        this.isBuiltFromDatabase = pIsBuiltFromDatabase;
    }

    /**
     * Must return null when no record exists; the caller checks for null.
     */
    public abstract IDbObjectHaveServerOIdKey loadObjectFromDatabase();
}
