package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.webapi.pojo.JSDbAsset;
import com.selrolix.itouchbase.webapi.pojo.JSDbAssetType;
import com.selrolix.itouchbase.webapi.pojo.JSDbTaskType;

import java.util.List;

/**
 * Sync payload with lists of assets, asset types and task types behind getters and setters.
 */
public class SyncAssetsAndTagsResponse extends BaseWebApiResponse {

    /**
     * The three lists are package-private, not private, so code in this package can read and write
     * them directly as well as through the accessors. All start null.
     */
    List<JSDbAsset> assets;
    List<JSDbAssetType> assetTypes;
    List<JSDbTaskType> taskTypes;

    public List<JSDbAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<JSDbAsset> assets) {
        this.assets = assets;
    }

    public List<JSDbAssetType> getAssetTypes() {
        return assetTypes;
    }

    public void setAssetTypes(List<JSDbAssetType> assetTypes) {
        this.assetTypes = assetTypes;
    }

    public List<JSDbTaskType> getTaskTypes() {
        return taskTypes;
    }

    public void setTaskTypes(List<JSDbTaskType> taskTypes) {
        this.taskTypes = taskTypes;
    }
}
