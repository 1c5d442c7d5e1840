/*
 * Pairs an asset with a navigation tag in one serializable holder; the fields are package-private,
 * so same-package code can read them without the accessors.
 */
package com.selrolix.itouchbase.formsObjects;

import com.selrolix.itouchbase.formsObjects.assets.Asset;

import java.io.Serializable;

public class SearchableByTag implements Serializable{

    Asset asset;
    NavigationTag tag;

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public NavigationTag getTag() {
        return tag;
    }
    public void setTag(NavigationTag pTag) {
        this.tag = pTag;
    }
}
