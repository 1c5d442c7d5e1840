/*
 * A spare part that also carries an integer quantity, built either empty or by copying an existing
 * part.
 */
package com.selrolix.itouchbase.formsObjects.spareparts;

public class SparePartReference extends SparePart {

    private int quantity;

    public SparePartReference() {
    }

    /**
     * Copies six properties from the given part and starts quantity at 1, whereas the no-argument
     * constructor leaves it at 0.
     */
    public SparePartReference(SparePart sparePart) {
        setServerOId(sparePart.getServerOId());
        setCode(sparePart.getCode());
        setDescription(sparePart.getDescription());
        setBrand(sparePart.getBrand());
        setMeasureUnit(sparePart.getMeasureUnit());
        setType(sparePart.getType());
        quantity = 1;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
