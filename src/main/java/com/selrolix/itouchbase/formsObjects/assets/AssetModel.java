/*
 * Holds an asset model's server id and brand name; the class annotation names brandName, the only
 * text field here, as the default property.
 */
package com.selrolix.itouchbase.formsObjects.assets;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;

@WorkAreaViewItem(defaultPropertyName = "brandName")
public class AssetModel implements Serializable {

    private Long oId;
    private String brandName;


    public AssetModel() {
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String pBrandName) {
        this.brandName = pBrandName;
    }

    public Long getOId() {
        return oId;
    }

    public void setOid(Long pOId) {
        oId = pOId;
    }
}
