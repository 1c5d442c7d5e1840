package com.selrolix.common.libs;

import java.util.Collection;
import java.util.Map;

/**
 * Every check throws IllegalArgumentException, never NullPointerException. In the overloads taking
 * paramName, a null name gives an exception without message. A name starting with "$" is put,
 * without the "$", into the matching template, and any other value is used as the message itself.
 * So notNull(x, "$id") names "id" in the template, while notNull(x, "id missing") gives just "id
 * missing".
 */
public final class Validate {
    /**
     * Template messaggio errore, parametro null.
     */
    private static final String MESSAGE_PARAM_NULL = "Il parametro \"%s\" deve essere diverso da null";

    /**
     * Template messaggio errore, parametro null o vuoto.
     */
    private static final String MESSAGE_PARAM_EMPTY = "Il parametro \"%s\" deve essere diverso da null e contenere almeno un elemento";

    /**
     * Template messaggio errore, stringa null o blank.
     */
    private static final String MESSAGE_STRING_BLANK = "Il parametro \"%s\" deve essere diverso da null e contenere almeno un carattere non blank";

    /**
     * Template messaggio errore, stringa null o vuota.
     */
    private static final String MESSAGE_STRING_EMPTY = "Il parametro \"%s\" deve essere diverso da null e contenere almeno un carattere";

    /**
     * Template messaggio errore, elementi nulli all'interno di una {@link Collection} o di un
     * array.
     */
    private static final String MESSAGE_PARAM_NULL_ELEMENTS = "Il parametro \"%s\" contiene un elemento null alla posizione %d";

    /**
     * Constructor.
     */
    private Validate() {
    }

    /**
     * validate to be true.
     * 
     * @param expression
     *            flag
     * 
     * @throws IllegalArgumentException
     *             if false
     */
    public static void isTrue(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * validate to be true.
     * 
     * @param expression
     *            flag
     * @param message
     *            error message template
     * @param values
     *            error template message values
     *
     * @throws IllegalArgumentException
     *             if false
     */
    public static void isTrue(final boolean expression, final String message, final Object... values) {
        if (!expression) {
            if (message == null) {
                throw new IllegalArgumentException();
            }
            // message is a String.format template filled from values; a null message gives an
            // exception without text.
            throw new IllegalArgumentException(String.format(message, values));
        }
    }

    /**
     * Validate that an object is not null.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null
     */
    public static void notNull(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that an object is not null.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null
     */
    public static void notNull(final Object value, final String paramName) {
        if (value == null) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            // Only a leading "$" selects the template, and the rest of paramName is the name. In
            // this overload any other name is used verbatim, so a '%' in it is not interpreted.
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                throw new IllegalArgumentException(String.format(MESSAGE_PARAM_NULL, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that an array is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Object[] value) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that an array is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Object[] value, final String paramName) {
        if (value == null || value.length == 0) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                // Arrays, collections and maps share one "empty" template, which differs from the
                // string one.
                throw new IllegalArgumentException(String.format(MESSAGE_PARAM_EMPTY, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that an collection is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Collection<?> value) {
        // An empty collection fails the same way as null.
        if (value == null || value.size() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that an collection is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Collection<?> value, final String paramName) {
        if (value == null || value.size() == 0) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                throw new IllegalArgumentException(String.format(MESSAGE_PARAM_EMPTY, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that an map is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Map<?, ?> value) {
        if (value == null || value.size() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that an map is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final Map<?, ?> value, final String paramName) {
        if (value == null || value.size() == 0) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                throw new IllegalArgumentException(String.format(MESSAGE_PARAM_EMPTY, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that a string is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final String value) {
        // Only the length is checked, so "  " passes here but fails notBlank.
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that a string is not null or empty.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null or empty
     */
    public static void notEmpty(final String value, final String paramName) {
        if (value == null || value.length() == 0) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                throw new IllegalArgumentException(String.format(MESSAGE_STRING_EMPTY, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that a string is not null or blank.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value is null or blank
     */
    public static void notBlank(final String value) {
        // Blank follows String.trim, so only characters up to U+0020 count. A value made only of
        // other Unicode spaces passes.
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validate that a string is not null or blank.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value is null or blank
     */
    public static void notBlank(final String value, final String paramName) {
        // Same trim rule as notBlank(String).
        if (value == null || value.trim().length() == 0) {
            if (paramName == null) {
                throw new IllegalArgumentException();
            }
            if (paramName.startsWith("$")) {
                final String paramName2 = paramName.substring(1);
                throw new IllegalArgumentException(String.format(MESSAGE_STRING_BLANK, paramName2));
            }
            throw new IllegalArgumentException(paramName);
        }
    }

    /**
     * Validate that an array, if not null, does not contain any null element.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value contains a null element
     */
    public static void noNullElements(final Object[] value) {
        // A null array passes; only its elements are checked, and the first null stops the scan.
        if (value != null) {
            for (Object element : value) {
                if (element == null) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    /**
     * Validate that an array, if not null, does not contain any null element.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value contains a null element
     */
    public static void noNullElements(final Object[] value, final String paramName) {
        if (value != null) {
            // index counts positions from 0 so the message can point at the null element.
            int index = 0;
            for (Object element : value) {
                if (element == null) {
                    if (paramName == null) {
                        throw new IllegalArgumentException();
                    } else if (paramName.startsWith("$")) {
                        final String paramName2 = paramName.substring(1);
                        throw new IllegalArgumentException(String.format(MESSAGE_PARAM_NULL_ELEMENTS, paramName2, index));
                    } else {
                        // Here a paramName without "$" is itself a format template that receives
                        // the zero-based index: "item %d is null" gives "item 2 is null" for the
                        // third element. A '%' that is not a valid conversion makes String.format
                        // throw IllegalFormatException, which is itself an
                        // IllegalArgumentException.
                        throw new IllegalArgumentException(String.format(paramName, index));
                    }
                }
                index++;
            }
        }
    }

    /**
     * Validate that an collection, if not null, does not contain any null element.
     * 
     * @param value
     *            the value to validate
     * @throws IllegalArgumentException
     *             when the value contains a null element
     */
    public static void noNullElements(final Collection<?> value) {
        if (value != null) {
            for (Object element : value) {
                if (element == null) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    /**
     * Validate that an collection, if not null, does not contain any null element.
     * 
     * @param value
     *            the value to validate
     * @param paramName
     *            nome del parametro di input inserito nel messaggio d'errore
     * @throws IllegalArgumentException
     *             when the value contains a null element
     */
    public static void noNullElements(final Collection<?> value, final String paramName) {
        if (value != null) {
            // The reported index follows the collection's iterator order, which is the only
            // position an unordered collection has.
            int index = 0;
            for (Object element : value) {
                if (element == null) {
                    if (paramName == null) {
                        throw new IllegalArgumentException();
                    } else if (paramName.startsWith("$")) {
                        final String paramName2 = paramName.substring(1);
                        throw new IllegalArgumentException(String.format(MESSAGE_PARAM_NULL_ELEMENTS, paramName2, index));
                    } else {
                        throw new IllegalArgumentException(String.format(paramName, index));
                    }
                }
                index++;
            }
        }
    }

}
