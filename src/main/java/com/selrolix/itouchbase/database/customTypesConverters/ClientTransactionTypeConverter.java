/*
 * Converts ClientTransactionType between the entity field and the integer greenDAO persists, so
 * stored rows depend on the explicit codes 0 to 11 rather than on declaration order.
 */
package com.selrolix.itouchbase.database.customTypesConverters;

import com.selrolix.itouchbase.database.enums.ClientTransactionType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ClientTransactionTypeConverter implements PropertyConverter<ClientTransactionType, Integer> {
    @Override
    public ClientTransactionType convertToEntityProperty(Integer index) {
        for (ClientTransactionType transactionType : ClientTransactionType.values()) {
            // Searches the twelve constants in turn, and an unknown number returns null.
            if (transactionType.getValue() == index) {
                return transactionType;
            }
        }
        return null;
    }

    @Override
    public Integer convertToDatabaseValue(ClientTransactionType entityProperty) {
        return entityProperty == null ? null : entityProperty.getValue();
    }
}
