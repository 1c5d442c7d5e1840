package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.DynamicPropertyListValueObjectType;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.JoinEntity;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Unique;
import org.greenrobot.greendao.query.QueryBuilder;

@Entity(
)
public class DbDynamicPropertyInstance implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;
    @Id(autoincrement = true)
    private Long id;
    @Unique
    private Long serverOId;
    private String caption;
    private String value;
    private DynamicPropertyType type;
    @Index
    private Long objectTypeValueOId;
    private DynamicPropertyListValueObjectType valuesObjectType;
    @Index
    private Long dynamicPropertyTemplateIdFK;
    @ToOne(joinProperty = "dynamicPropertyTemplateIdFK")
    private DbDynamicPropertyTemplate dynamicPropertyTemplate;

    @Index
    private Long taskIdFK;
    @ToOne(joinProperty = "taskIdFK")
    private DbTask task;

    @Index
    private Long ticketWithOpeningChecklistIdFK;
    @ToOne(joinProperty = "ticketWithOpeningChecklistIdFK")
    private DbTicket ticketWithOpeningChecklist;

    @Index
    private Long ticketWithClosingChecklistIdFK;
    @ToOne(joinProperty = "ticketWithClosingChecklistIdFK")
    private DbTicket ticketWithClosingChecklist;

    @ToMany
    @JoinEntity(
            entity = DbDynamicPropertyInstanceDbPredefinedValue.class,
            sourceProperty = "dbDynamicPropertyInstanceIdFK",
            targetProperty = "dbPredefinedValueIdFK"
    )
    private List<DbPredefinedValue> multiItemListValues;
    /**
     * Used to resolve relations
     */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    @Generated(hash = 675794870)
    private transient DbDynamicPropertyInstanceDao myDao;

    @Generated(hash = 1373798357)
    private transient Long dynamicPropertyTemplate__resolvedKey;

    @Generated(hash = 6335338)
    private transient Long task__resolvedKey;

    @Generated(hash = 1330570434)
    private transient Long ticketWithOpeningChecklist__resolvedKey;

    @Generated(hash = 1358473997)
    private transient Long ticketWithClosingChecklist__resolvedKey;


    @Generated(hash = 460625128)
    public DbDynamicPropertyInstance(Long id, Long serverOId, String caption, String value, DynamicPropertyType type, Long objectTypeValueOId,
            DynamicPropertyListValueObjectType valuesObjectType, Long dynamicPropertyTemplateIdFK, Long taskIdFK, Long ticketWithOpeningChecklistIdFK,
            Long ticketWithClosingChecklistIdFK) {
        this.id = id;
        this.serverOId = serverOId;
        this.caption = caption;
        this.value = value;
        this.type = type;
        this.objectTypeValueOId = objectTypeValueOId;
        this.valuesObjectType = valuesObjectType;
        this.dynamicPropertyTemplateIdFK = dynamicPropertyTemplateIdFK;
        this.taskIdFK = taskIdFK;
        this.ticketWithOpeningChecklistIdFK = ticketWithOpeningChecklistIdFK;
        this.ticketWithClosingChecklistIdFK = ticketWithClosingChecklistIdFK;
    }

    @Generated(hash = 616276
            )
    public DbDynamicPropertyInstance() {
    }

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    @Override
    public boolean unlinkRelations() {
        final DaoSession session = App.getInstance().getDaoSession();
        final QueryBuilder<DbDynamicPropertyInstanceDbPredefinedValue> query = session
                .queryBuilder(DbDynamicPropertyInstanceDbPredefinedValue.class);
        for (DbDynamicPropertyInstanceDbPredefinedValue link : query.where(
                DbDynamicPropertyInstanceDbPredefinedValueDao.Properties.DbDynamicPropertyInstanceIdFK
                        .eq(this.getId()))
                .list()) {
            session.delete(link);
        }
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

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DynamicPropertyType getType() {
        return type;
    }

    public void setType(DynamicPropertyType type) {
        this.type = type;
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

    public Long getDynamicPropertyTemplateIdFK() {
        return dynamicPropertyTemplateIdFK;
    }

    public void setDynamicPropertyTemplateIdFK(Long dynamicPropertyTemplateIdFK) {
        this.dynamicPropertyTemplateIdFK = dynamicPropertyTemplateIdFK;
    }

    public Long getTaskIdFK() {
        return taskIdFK;
    }

    public void setTaskIdFK(Long taskIdFK) {
        this.taskIdFK = taskIdFK;
    }

    public Long getTicketWithOpeningChecklistIdFK() {
        return ticketWithOpeningChecklistIdFK;
    }

    public void setTicketWithOpeningChecklistIdFK(Long ticketWithOpeningChecklistIdFK) {
        this.ticketWithOpeningChecklistIdFK = ticketWithOpeningChecklistIdFK;
    }

    public Long getTicketWithClosingChecklistIdFK() {
        return ticketWithClosingChecklistIdFK;
    }

    public void setTicketWithClosingChecklistIdFK(Long ticketWithClosingChecklistIdFK) {
        this.ticketWithClosingChecklistIdFK = ticketWithClosingChecklistIdFK;
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1782118632)
    public DbDynamicPropertyTemplate getDynamicPropertyTemplate() {
        Long __key = this.dynamicPropertyTemplateIdFK;
        if (dynamicPropertyTemplate__resolvedKey == null || !dynamicPropertyTemplate__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbDynamicPropertyTemplateDao targetDao = daoSession.getDbDynamicPropertyTemplateDao();
            DbDynamicPropertyTemplate dynamicPropertyTemplateNew = targetDao.load(__key);
            synchronized (this) {
                dynamicPropertyTemplate = dynamicPropertyTemplateNew;
            	dynamicPropertyTemplate__resolvedKey = __key;
            }
        }
        return dynamicPropertyTemplate;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1939132747)
    public void setDynamicPropertyTemplate(DbDynamicPropertyTemplate dynamicPropertyTemplate) {
        synchronized (this) {
            this.dynamicPropertyTemplate = dynamicPropertyTemplate;
            dynamicPropertyTemplateIdFK = dynamicPropertyTemplate == null ? null : dynamicPropertyTemplate.getId();
            dynamicPropertyTemplate__resolvedKey = dynamicPropertyTemplateIdFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 2138493915)
    public DbTask getTask() {
        Long __key = this.taskIdFK;
        if (task__resolvedKey == null || !task__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTaskDao targetDao = daoSession.getDbTaskDao();
            DbTask taskNew = targetDao.load(__key);
            synchronized (this) {
                task = taskNew;
            	task__resolvedKey = __key;
            }
        }
        return task;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1727604985)
    public void setTask(DbTask task) {
        synchronized (this) {
            this.task = task;
            taskIdFK = task == null ? null : task.getId();
            task__resolvedKey = taskIdFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1615558147)
    public DbTicket getTicketWithOpeningChecklist() {
        Long __key = this.ticketWithOpeningChecklistIdFK;
        if (ticketWithOpeningChecklist__resolvedKey == null || !ticketWithOpeningChecklist__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTicketDao targetDao = daoSession.getDbTicketDao();
            DbTicket ticketWithOpeningChecklistNew = targetDao.load(__key);
            synchronized (this) {
                ticketWithOpeningChecklist = ticketWithOpeningChecklistNew;
            	ticketWithOpeningChecklist__resolvedKey = __key;
            }
        }
        return ticketWithOpeningChecklist;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1688650213)
    public void setTicketWithOpeningChecklist(DbTicket ticketWithOpeningChecklist) {
        synchronized (this) {
            this.ticketWithOpeningChecklist = ticketWithOpeningChecklist;
            ticketWithOpeningChecklistIdFK = ticketWithOpeningChecklist == null ? null : ticketWithOpeningChecklist.getId();
            ticketWithOpeningChecklist__resolvedKey = ticketWithOpeningChecklistIdFK;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 611021165)
    public DbTicket getTicketWithClosingChecklist() {
        Long __key = this.ticketWithClosingChecklistIdFK;
        if (ticketWithClosingChecklist__resolvedKey == null || !ticketWithClosingChecklist__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbTicketDao targetDao = daoSession.getDbTicketDao();
            DbTicket ticketWithClosingChecklistNew = targetDao.load(__key);
            synchronized (this) {
                ticketWithClosingChecklist = ticketWithClosingChecklistNew;
            	ticketWithClosingChecklist__resolvedKey = __key;
            }
        }
        return ticketWithClosingChecklist;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 375812870)
    public void setTicketWithClosingChecklist(DbTicket ticketWithClosingChecklist) {
        synchronized (this) {
            this.ticketWithClosingChecklist = ticketWithClosingChecklist;
            ticketWithClosingChecklistIdFK = ticketWithClosingChecklist == null ? null : ticketWithClosingChecklist.getId();
            ticketWithClosingChecklist__resolvedKey = ticketWithClosingChecklistIdFK;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @Generated(hash = 1265133804)
    public List<DbPredefinedValue> getMultiItemListValues() {
        if (multiItemListValues == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DbPredefinedValueDao targetDao = daoSession.getDbPredefinedValueDao();
            List<DbPredefinedValue> multiItemListValuesNew = targetDao._queryDbDynamicPropertyInstance_MultiItemListValues(id);
            synchronized (this) {
                if (multiItemListValues == null) {
                    multiItemListValues = multiItemListValuesNew;
                }
            }
        }
        return multiItemListValues;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 1513101258)
    public synchronized void resetMultiItemListValues() {
        multiItemListValues = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 141234487)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDbDynamicPropertyInstanceDao() : null;
    }

}
