package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DB_DYNAMIC_PROPERTY_TEMPLATE".
*/
public class DbDynamicPropertyTemplate implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private boolean required;
    private int order;
    private String caption;
    private DynamicPropertyType type;
    private Long serverOId;
    private String defaultValue;
    private Long objectTypeValueOId;
    private DynamicPropertyListValueObjectType valuesObjectType;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<DbPredefinedValue> predefinedValues;

    public DbDynamicPropertyTemplate() {
    }

    public DbDynamicPropertyTemplate(Long id, boolean required, int order, String caption, DynamicPropertyType type, Long serverOId, String defaultValue, Long objectTypeValueOId, DynamicPropertyListValueObjectType valuesObjectType) {
        this.id = id;
        this.required = required;
        this.order = order;
        this.caption = caption;
        this.type = type;
        this.serverOId = serverOId;
        this.defaultValue = defaultValue;
        this.objectTypeValueOId = objectTypeValueOId;
        this.valuesObjectType = valuesObjectType;
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        return true;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public DynamicPropertyType getType() {
        return type;
    }

    public void setType(DynamicPropertyType type) {
        this.type = type;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Long getObjectTypeValueOId() {
        return objectTypeValueOId;
    }

    public void setObjectTypeValueOId(Long objectTypeValueOId) {
        this.objectTypeValueOId = objectTypeValueOId;
    }

    public DynamicPropertyListValueObjectType getValuesObjectType() {
        return valuesObjectType;
    }

    public void setValuesObjectType(DynamicPropertyListValueObjectType valuesObjectType) {
        this.valuesObjectType = valuesObjectType;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DbPredefinedValue> getPredefinedValues() {
        if (predefinedValues == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbPredefinedValueDao targetDao = daoSession.getDbPredefinedValueDao();
            List<DbPredefinedValue> predefinedValuesNew = targetDao._queryDbDynamicPropertyTemplate_PredefinedValues(id);
            synchronized (this) {
                if (predefinedValues == null) {
                    predefinedValues = predefinedValuesNew;
                }
            }
        }
        return predefinedValues;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
