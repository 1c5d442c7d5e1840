/*
 * Reads a JSON number as a Long and, as a side effect, links a newly parsed database entity to its
 * existing local row. For the serverOId field of an object whose class sits directly in the
 * database package, it queries that class's DAO for rows with the same server id. With exactly one
 * match, it copies that row's Id onto the object being filled, using reflection. With more than
 * one match, it throws. Setters found by reflection are cached in a static map keyed by class,
 * property and value type.
 */
package com.selrolix.itouchbase.managers.webApi;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.selrolix.itouchbase.App;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class DatabaseDeserializer extends JsonDeserializer<Long> {

    private static HashMap<String, Method> SETTERS_MAP = new HashMap<>();

    private final String SERVER_OID_FIELD_NAME = "serverOId";
    private final String CLIENT_PK_FIELD_NAME = "Id";
    private final String DATABASE_CLASSES_PACKAGE_NAME = "com.selrolix.itouchbase.database";


    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonNode newNode = p.getCodec().readTree(p);
        Object parentObject = p.getCurrentValue();
        String fieldName = p.getCurrentName();
        // Only an exact package match counts, so classes in subpackages are skipped.
        if (parentObject.getClass().getPackage().getName().equals(DATABASE_CLASSES_PACKAGE_NAME)) {
            if (fieldName.equals(SERVER_OID_FIELD_NAME)) {
                Long serverOId = newNode.longValue();
                // The id is passed as a string argument for the placeholder in the raw WHERE
                // clause.
                List<?> levels = App.getInstance().getDaoSession().getDao(parentObject.getClass())
                        .queryRaw("WHERE " + SERVER_OID_FIELD_NAME + "=?", serverOId.toString());
                if (levels != null) {
                    // With zero matches nothing is set, and the parsed value is still returned.
                    if (levels.size() == 1) {
                        callSetter(parentObject, CLIENT_PK_FIELD_NAME, (Long) callGetter(levels.get(0), CLIENT_PK_FIELD_NAME));
                    }
                    if (levels.size() > 1) {
                        throw new RuntimeException("DatabaseSerializer: got multiple records with the same " + SERVER_OID_FIELD_NAME);
                    }
                }
            }

        }

        // Whatever happens above, the field being parsed still receives the number.
        return newNode.longValue();
    }


    private Object callGetter(Object object, String variablename) {
        try {
            Class clazz = object.getClass();
            Method getter = clazz.getMethod("get" + variablename);
            return getter.invoke(object);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private boolean callSetter(Object instance, String propertyName, Object value) {
        // Example: a Long value for property Id on class com.x.Foo gives the key
        // "com.x.Foo.Id(java.lang.Long)".
        String mKey = String.format("%s.%s(%s)",
                instance.getClass().getName(),
                propertyName,
                value.getClass().getName());
        Method m;

        // A null result is cached too, so a missing setter is looked up only once per key.
        if (!SETTERS_MAP.containsKey(mKey)) {
            m = findMethod(instance, propertyName, value);
            SETTERS_MAP.put(mKey, m);
        } else {
            m = SETTERS_MAP.get(mKey);
        }

        if (m != null) {
            try {
                m.invoke(instance, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Returns false when no matching setter exists, and the value is then not applied.
        return m != null;
    }

    private static synchronized Method findMethod(Object instance, String propertyName, Object value) {
        Class objClass = instance.getClass();
        // %C upper-cases the first character, so property "id" yields the name "setId".
        String methodName = String.format("set%C%s", propertyName.charAt(0),
                propertyName.substring(1));

        // Walks from the value's class up to Object, trying each class and then its directly
        // declared interfaces. A setter taking Number or Comparable therefore also matches a Long
        // value.
        for (Class cls = value.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method m = objClass.getMethod(methodName, cls);

                return m;
            } catch (NoSuchMethodException e) {
            }

            // Check interfaces
            for (Class intf : cls.getInterfaces()) {
                try {
                    Method m = objClass.getMethod(methodName, intf);

                    return m;
                } catch (NoSuchMethodException e) {
                }
            }
        }

        return null;
    }
}
