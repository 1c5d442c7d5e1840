package com.selrolix.itouchbase.formsObjects.spareparts;

import com.selrolix.common.forms.WorkAreaViewItem;
import com.selrolix.common.forms.WorkAreaViewItem.ShowAsOutputField;
import com.selrolix.itouchbase.database.code.IDbObjectHaveServerOIdKey;
import com.selrolix.itouchbase.formsObjects.BaseFormObject;

/**
 * A spare part of the catalogue. Shown in the work area by its description; the annotated fields
 * fill the spare_part_summary_row views with those ids.
 */
@WorkAreaViewItem(
        defaultPropertyName = "description")
public class SparePart extends BaseFormObject {

    @ShowAsOutputField(fieldId = "spare_part_summary_code")
    private String code;

    @ShowAsOutputField(fieldId = "spare_part_summary_description")
    private String description;

    @ShowAsOutputField(fieldId = "spare_part_summary_brand")
    private String brand;

    @ShowAsOutputField(fieldId = "spare_part_summary_type")
    private String type;

    @ShowAsOutputField(fieldId = "spare_part_summary_measureUnit")
    private String measureUnit;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeasureUnit() {
        return measureUnit;
    }

    public void setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
    }

    /**
     * Spare parts are not kept in the local database.
     */
    @Override
    public IDbObjectHaveServerOIdKey loadObjectFromDatabase() {
        return null;
    }
}
