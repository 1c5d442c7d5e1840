package com.selrolix.itouchbase.activities.sparepart.used;

import com.selrolix.itouchbase.formsObjects.spareparts.SparePartReference;

import java.util.ArrayList;

/**
 * Both methods use the concrete ArrayList type, which is Serializable, unlike the List interface.
 */
public interface ISparePartReferenceHolder {
    /**
     * Recupera i riferimenti alle spare parts usate.
     *
     * @return the list
     */
    ArrayList<SparePartReference> getSparePartReferences();
    /**
     * Imposta i riferimenti alle spare parts.
     *
     * @param referenceList the list
     */
    void setSparePartReferences(ArrayList<SparePartReference> referenceList);
}
