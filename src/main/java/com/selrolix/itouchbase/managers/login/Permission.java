package com.selrolix.itouchbase.managers.login;

import java.io.Serializable;

/**
 * What the logged-in operator may do on one kind of object: create, read and write, each allowed
 * or not.
 */
public class Permission implements Serializable {

    private TypePermission type;
    private boolean create;
    private boolean read;
    private boolean write;

    public TypePermission getType() {
        return type;
    }

    public void setType(TypePermission type) {
        this.type = type;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public boolean isAllowed(ObjectPermission objectPermission) {
        switch (objectPermission) {
            case Create:
                return create;
            case Read:
                return read;
            case Write:
                return write;
        }
        return false;
    }
}
