/*
 * Holds the criteria for an asset search: an operator id, code, description, serial number, three
 * generic search properties and a tag filter. The WorkAreaViewItem annotations tie six fields to
 * input field ids, and the class-level annotation names assetDescription as the default property.
 * Values are stored as given, with no trimming or validation.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;

/**
 * The string names the assetDescription field, so the two need to change together.
 */
@WorkAreaViewItem(defaultPropertyName = "assetDescription")
public class SearchAssetRequest extends BaseWebApiRequest implements Serializable {
  /**
   * Not annotated, so unlike the search fields it gets no input field id. It reads as 0 if never
   * set.
   */
  private long operatorServerOId;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_code")
  private String assetCode;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_description")
  private String assetDescription;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_serialNumber")
  private String assetSerialNo;

  /**
   * A boxed Boolean with three states: null when unset, or true or false once set. It also has no
   * input field annotation.
   */
  private Boolean returnOnlyAssetWithTag;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_searchProp1")
  private String searchProp1;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_searchProp2")
  private String searchProp2;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "asset_search_searchProp3")
  private String searchProp3;

  public long getOperatorServerOId() {
    return operatorServerOId;
  }

  public void setOperatorServerOId(long operatorServerOId) {
    this.operatorServerOId = operatorServerOId;
  }

  public String getAssetCode() {
    return assetCode;
  }

  public void setAssetCode(String assetCode) {
    this.assetCode = assetCode;
  }

  public String getAssetDescription() {
    return assetDescription;
  }

  public void setAssetDescription(String assetDescription) {
    this.assetDescription = assetDescription;
  }

  public String getAssetSerialNo() {
    return assetSerialNo;
  }

  public void setAssetSerialNo(String assetSerialNo) {
    this.assetSerialNo = assetSerialNo;
  }

  public Boolean getReturnOnlyAssetWithTag() {
    return returnOnlyAssetWithTag;
  }

  public void setReturnOnlyAssetWithTag(Boolean returnOnlyAssetWithTag) {
    this.returnOnlyAssetWithTag = returnOnlyAssetWithTag;
  }

  public String getSearchProp1() {
    return searchProp1;
  }

  public void setSearchProp1(String searchProp1) {
    this.searchProp1 = searchProp1;
  }

  public String getSearchProp2() {
    return searchProp2;
  }

  public void setSearchProp2(String searchProp2) {
    this.searchProp2 = searchProp2;
  }

  public String getSearchProp3() {
    return searchProp3;
  }

  public void setSearchProp3(String searchProp3) {
    this.searchProp3 = searchProp3;
  }

}
