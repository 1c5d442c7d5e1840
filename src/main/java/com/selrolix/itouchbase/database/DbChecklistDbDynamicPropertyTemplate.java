package com.selrolix.itouchbase.database;

/**
 * Entity mapped to table "DB_CHECKLIST_DB_DYNAMIC_PROPERTY_TEMPLATE".
*/
public class DbChecklistDbDynamicPropertyTemplate {

    private Long id;
    private Long dbChecklistIdFK;
    private Long dbDynamicPropertyTemplateIdFK;

    public DbChecklistDbDynamicPropertyTemplate() {
    }

    public DbChecklistDbDynamicPropertyTemplate(Long id, Long dbChecklistIdFK, Long dbDynamicPropertyTemplateIdFK) {
        this.id = id;
        this.dbChecklistIdFK = dbChecklistIdFK;
        this.dbDynamicPropertyTemplateIdFK = dbDynamicPropertyTemplateIdFK;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDbChecklistIdFK() {
        return dbChecklistIdFK;
    }

    public void setDbChecklistIdFK(Long dbChecklistIdFK) {
        this.dbChecklistIdFK = dbChecklistIdFK;
    }

    public Long getDbDynamicPropertyTemplateIdFK() {
        return dbDynamicPropertyTemplateIdFK;
    }

    public void setDbDynamicPropertyTemplateIdFK(Long dbDynamicPropertyTemplateIdFK) {
        this.dbDynamicPropertyTemplateIdFK = dbDynamicPropertyTemplateIdFK;
    }

}
