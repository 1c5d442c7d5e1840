/*
 * Reflection helpers for JavaBean-style properties: finding the read-write properties of a class,
 * and calling a property's getter or setter by name.
 */
package com.selrolix.common.libs;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class BeanLib {
    /**
     * Shared empty arrays for calls to methods without parameters.
     */
    public static final Class[] EMPTY_PARAMETER_TYPES = new Class[0];
    public static final Object[] EMPTY_PARAMETER_VALUES = new Object[0];

    private BeanLib() {}

    public static Map<String, Class<?>> getPropertyNamesOfBeanClass(Class<?> beanClass) {
        Validate.notNull(beanClass);

        Map<String, Class<?>> setters = new HashMap<String, Class<?>>();
        Map<String, Class<?>> getters = new HashMap<String, Class<?>>();

        // getMethods covers only public methods, inherited ones included.
        for (Method method : beanClass.getMethods()) {
            String methodName = method.getName();

            // The fourth character must be upper case, so names like "settle", or a bare "get",
            // are not taken as accessors.
            if (methodName.length() > 3 && Character.isUpperCase(methodName.charAt(3))) {
                if (methodName.startsWith("set")) {
                    if(method.getParameterTypes().length == 1) {
                        // With overloaded one-argument setters of the same name, the one seen last
                        // wins, and getMethods gives no fixed order.
                        setters.put(StringLib.uncapitalize(methodName.substring(3)), method.getParameterTypes()[0]);
                    }
                } else if (methodName.startsWith("get")) {
                    // Getters named isX are not recognized, so their properties are left out.
                    if(method.getParameterTypes().length == 0) {
                    getters.put(StringLib.uncapitalize(methodName.substring(3)), method.getReturnType());
                    }
                }
            }
        }


        Map<String, Class<?>> properties = new HashMap<String, Class<?>>();
        for (Map.Entry<String, Class<?>> setter : setters.entrySet()) {
            String name = setter.getKey();
            Class<?> type = setter.getValue();

            // A property is kept only when its getter returns exactly the setter's parameter type.
            // getName(): String with setName(String) gives "name" mapped to String, while
            // getAge(): Integer with setAge(int) is dropped, and getClass() never qualifies
            // because it has no setter.
            if (type.equals(getters.get(name))) {
                properties.put(name, type);
            }
        }

        return properties;
    }

    public static Object get(Object bean, String property) {
        Validate.notNull(bean);
        Validate.notBlank(property);

        // For example, property "name" calls getName() with no arguments.
        return ReflectionLib.invokeMethod(bean, "get"+StringLib.capitalize(property));
    }

    public static Object set(Object bean, String property, Class<?> valueClass, Object value) {
        Validate.notNull(bean);
        Validate.notBlank(property);

        // The setter is looked up with valueClass as its exact parameter type.
        return ReflectionLib.invokeMethod(bean, "set"+StringLib.capitalize(property),new Class[]{valueClass}, new Object[]{value});
    }
}
