/*
 * Holds spare part search criteria: code, description and brand name. Each is a String tied to a
 * form field id by WorkAreaViewItem, and description is named as the default property. All three
 * start null and are stored as given.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.common.forms.WorkAreaViewItem;

import java.io.Serializable;

@WorkAreaViewItem(defaultPropertyName = "sparePartDescription")
public class SearchSparePartRequest extends BaseWebApiRequest implements Serializable {
  /**
   * The fieldId values are plain strings, so renaming a form field means changing the matching
   * string here by hand.
   */
  @WorkAreaViewItem.ShowAsInputField(fieldId = "form_spare_part_code")
  private String sparePartCode;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "form_spare_part_description")
  private String sparePartDescription;

  @WorkAreaViewItem.ShowAsInputField(fieldId = "form_spare_part_brand")
  private String sparePartBrandName;

  public String getSparePartCode() {
    return sparePartCode;
  }

  public void setSparePartCode(String sparePartCode) {
    this.sparePartCode = sparePartCode;
  }

  public String getSparePartDescription() {
    return sparePartDescription;
  }

  public void setSparePartDescription(String sparePartDescription) {
    this.sparePartDescription = sparePartDescription;
  }

  public String getSparePartBrandName() {
    return sparePartBrandName;
  }

  public void setSparePartBrandName(String sparePartBrandName) {
    this.sparePartBrandName = sparePartBrandName;
  }
}
