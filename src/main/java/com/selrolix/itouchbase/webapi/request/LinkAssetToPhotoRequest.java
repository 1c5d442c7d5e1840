/*
 * Links one attachment to an asset on behalf of an operator. Both ids are boxed Longs that stay
 * null until they are set, and the attachment reference is stored as given. The inherited
 * constructor has already filled in the authentication data when the object is created.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;

import java.io.Serializable;

public class LinkAssetToPhotoRequest extends BaseWebApiRequest implements Serializable{
    private Long assetServerOId;
    private Long operatorServerOId;
    private JSDbAttachment attachment;

    public Long getAssetServerOId() {
        return assetServerOId;
    }

    public void setAssetServerOId(Long assetServerOId) {
        this.assetServerOId = assetServerOId;
    }

    public Long getOperatorServerOId() {
        return operatorServerOId;
    }

    public void setOperatorServerOId(Long operatorServerOId) {
        this.operatorServerOId = operatorServerOId;
    }

    public JSDbAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(JSDbAttachment attachment) {
        this.attachment = attachment;
    }
}
