package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;

import java.io.Serializable;

/**
 * Entity mapped to table "DB_PREDEFINED_VALUE".
*/
public class DbPredefinedValue implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private String value;
    private Long serverOId;
    private DynamicPropertyListValueObjectType valuesObjectType;
    private Long objectTypeValueOId;
    private Long dynamicPropertyTemplateIdFK;

    private DbDynamicPropertyTemplate dynamicPropertyTemplate;
    private transient Long dynamicPropertyTemplate__resolvedKey;

    public DbPredefinedValue() {
    }

    public DbPredefinedValue(Long id, String value, Long serverOId, DynamicPropertyListValueObjectType valuesObjectType, Long objectTypeValueOId, Long dynamicPropertyTemplateIdFK) {
        this.id = id;
        this.value = value;
        this.serverOId = serverOId;
        this.valuesObjectType = valuesObjectType;
        this.objectTypeValueOId = objectTypeValueOId;
        this.dynamicPropertyTemplateIdFK = dynamicPropertyTemplateIdFK;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public DynamicPropertyListValueObjectType getValuesObjectType() {
        return valuesObjectType;
    }

    public void setValuesObjectType(DynamicPropertyListValueObjectType valuesObjectType) {
        this.valuesObjectType = valuesObjectType;
    }

    public Long getObjectTypeValueOId() {
        return objectTypeValueOId;
    }

    public void setObjectTypeValueOId(Long objectTypeValueOId) {
        this.objectTypeValueOId = objectTypeValueOId;
    }

    public Long getDynamicPropertyTemplateIdFK() {
        return dynamicPropertyTemplateIdFK;
    }

    public void setDynamicPropertyTemplateIdFK(Long dynamicPropertyTemplateIdFK) {
        this.dynamicPropertyTemplateIdFK = dynamicPropertyTemplateIdFK;
    }

    public void setDynamicPropertyTemplate(DbDynamicPropertyTemplate dynamicPropertyTemplate) {
        synchronized (this) {
            this.dynamicPropertyTemplate = dynamicPropertyTemplate;
            dynamicPropertyTemplateIdFK = dynamicPropertyTemplate == null ? null : dynamicPropertyTemplate.getId();
            dynamicPropertyTemplate__resolvedKey = dynamicPropertyTemplateIdFK;
        }
    }

}
