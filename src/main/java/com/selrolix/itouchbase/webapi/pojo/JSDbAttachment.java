package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.FileType;

import java.io.Serializable;

/**
 * Attachment record as the server sends and receives it. attachmentReference is the server's
 * reference of the uploaded file.
 */
public class JSDbAttachment implements Serializable, IJSDbDeserialized {
    private Long serverOId;
    private FileType type;
    private String description;
    private String fileName;
    private String extension;
    private String attachmentReference;

    @Override
    public Long getServerOId() {
        return serverOId;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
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
}
