package com.selrolix.itouchbase.database;

import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.database.enums.FileType;

import java.io.Serializable;

/**
 * Entity mapped to table "DB_ATTACHMENT".
*/
public class DbAttachment implements Serializable, IDbObjectHaveServerOIdKey {

    static final long serialVersionUID = 636850660716937469L;

    private Long id;
    private FileType type;
    private String description;
    private Long serverOId;
    private String fileName;
    private String extension;
    private String attachmentReference;
    private Long ticketIdFK;
    private Long taskIdFK;

    private DbTicket ticket;
    private transient Long ticket__resolvedKey;

    public DbAttachment() {
    }

    public DbAttachment(Long id, FileType type, String description, Long serverOId, String fileName, String extension, String attachmentReference, Long ticketIdFK, Long taskIdFK) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.serverOId = serverOId;
        this.fileName = fileName;
        this.extension = extension;
        this.attachmentReference = attachmentReference;
        this.ticketIdFK = ticketIdFK;
        this.taskIdFK = taskIdFK;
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

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAttachmentReference() {
        return attachmentReference;
    }

    public void setAttachmentReference(String attachmentReference) {
        this.attachmentReference = attachmentReference;
    }

    public Long getTicketIdFK() {
        return ticketIdFK;
    }

    public void setTicketIdFK(Long ticketIdFK) {
        this.ticketIdFK = ticketIdFK;
    }

    public Long getTaskIdFK() {
        return taskIdFK;
    }

    public void setTaskIdFK(Long taskIdFK) {
        this.taskIdFK = taskIdFK;
    }

    public void setTicket(DbTicket ticket) {
        synchronized (this) {
            this.ticket = ticket;
            ticketIdFK = ticket == null ? null : ticket.getId();
            ticket__resolvedKey = ticketIdFK;
        }
    }

}
