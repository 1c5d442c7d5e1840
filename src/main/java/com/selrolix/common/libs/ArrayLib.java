package com.selrolix.common.libs;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for object arrays. Primitive arrays are not supported.
 */
public final class ArrayLib {
    private ArrayLib() {}

    public static boolean contains(Object[] array, Object value) {
        // CommonsLib.equals decides membership, not identity.
        Validate.notNull(array);

        for (Object element : array) {
            if (CommonsLib.equals(element,value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converte l'array in forma testuale utilizzando un formato predefinito.
     *
     * @param array l'array da convertire in forma testuale
     * @return una rappresentazione in forma testuale dell'array
     */
    public static String toString(Object[] array) {
        // Null elements are appended as "null", because a null elementNullText is appended as
        // text. For example, {1, null} gives "[1, null]".
        return toString(array, "[", "]", ", ", null, null);
    }

    /**
     * Converte l'array in forma testuale utilizzando i parametri specificati.
     *
     * @param array            l'array da convertire in forma testuale
     * @param arrayPrefix      il prefisso da aggiungere all'inizio della stringa (pu essere {@code null})
     * @param arraySuffix      il suffisso da aggiungere alla fine della stringa (pu essere {@code null})
     * @param arraySeparator   il separatore da aggiungere tra ogni elemento (pu essere {@code null})
     * @param arrayNullText    la stringa da utilizzare nel caso {@code array == null}
     * @param elementNullText  la stringa da utilizzare nel caso {@code element == null}
     * @return una rappresentazione in forma testuale dell'array
     */
    public static String toString(Object[] array,
                                  String arrayPrefix, String arraySuffix, String arraySeparator,
                                  String arrayNullText, String elementNullText) {
        StringBuilder sb = new StringBuilder();
        if (array == null) {
            // A null arrayNullText is appended as "null". Prefix, suffix and separator are skipped
            // when null.
            sb.append(arrayNullText);
        } else {
            if (arrayPrefix != null) {
                sb.append(arrayPrefix);
            }
            for (int i = 0; i < array.length; i++) {
                if (i > 0 && arraySeparator != null) {
                    sb.append(arraySeparator);
                }
                if (array[i] == null) {
                    sb.append(elementNullText);
                } else {
                    sb.append(array[i]);
                }
            }
            if (arraySuffix != null) {
                sb.append(arraySuffix);
            }
        }

        return sb.toString();
    }

    /**
     * Restituisce un array di elementi di type inserendo gli elementi di {@code collection} nell'ordine di iterazione.
     * <p>Non possono essere utilizzati array sorgenti di tipi primitivi, utilizzare array di wrapper
     * corrispondenti.</p>
     *
     * @param collection la collezione contenente gli elementi da inserire nell'array
     * @param type   il tipo degli elementi dell'array restituito
     * @return un array contenente gli elementi di {@code collection}
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getArray(Collection<T> collection, Class<T> type) {
        Validate.notNull(collection);
        Validate.notNull(type);

        // The array has the exact size, so toArray fills it instead of allocating. Elements that
        // are not of type throw ArrayStoreException. A primitive type makes the cast fail.
        return collection.toArray((T[]) Array.newInstance(type, collection.size()));
    }

    /**
     * Restituisce un array di elementi String inserendo gli elementi di {@code collection}.
     *
     * @param collection la collezione contenente gli elementi da inserire nell'array
     * @return un array di elementi String contenente gli elementi di {@code collection}
     */
    public static String[] getStringArray(Collection<String> collection) {
        Validate.notNull(collection);

        return collection.toArray(new String[collection.size()]);
    }

    /**
     * Restituisce un array di tipo {@code K} con elementi corrispondenti alle chiavi della mappa.
     *
     * @param map     la mappa contenente le chiavi da inserire nell'array
     * @param classK  il tipo degli elementi dell'array restituito
     * @param <K>     il tipo delle chiavi della mappa
     * @return un array contenente le chiavi della mappa
     * @see #getArray(Collection, Class)
     */
    public static <K> K[] getArrayOfKeys(Map<K, ?> map, Class<K> classK) {
        return getArray(map.keySet(), classK);
    }

    /**
     * Restituisce un array di elementi String con gli elementi corrispondenti alle chiavi della mappa.
     *
     * @param map la mappa contenente gli elementi da inserire nell'array
     * @return un array di elementi String contenente gli elementi della mappa
     */
    public static String[] getStringArrayOfKeys(Map<String, ?> map) {
        return getStringArray(map.keySet());
    }

    /**
     * Restituisce un array di tipo {@code V} con elementi i valori della mappa.
     *
     * @param map     la mappa contenente i valori da inserire nell'array
     * @param classV  il tipo degli elementi dell'array restituito
     * @param <V>     il tipo dei valori della mappa
     * @return un array contenente i valori della mappa
     * @see #getArray(Collection, Class)
     */
    public static <V> V[] getArrayOfValues(Map<?, V> map, Class<V> classV) {
        return getArray(map.values(), classV);
    }

    /**
     * Restituisce un array di elementi String con gli elementi corrispondenti ai valori della mappa.
     *
     * @param map la mappa contenente gli elementi da inserire nell'array
     * @return un array di elementi String contenente gli elementi della mappa
     */
    public static String[] getStringArrayOfValues(Map<?, String> map) {
        return getStringArray(map.values());
    }

    /**
     * Restituisce l'array unico passato per parametro se non null, un array vuoto altrimenti.
     *
     * @param array l'array da controllare se null
     * @param type  il tipo dell'array vuoto
     * @return array se non null, un array vuoto di tipo type altrimenti
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] safe(T[] array, Class<T> type) {
        // A new empty array is created on every null call.
        return array == null ? (T[]) Array.newInstance(type, 0) : array;
    }

    /**
     * Restituisce il primo elemento dell'array.
     *
     * @param array l'array dal quale restituire il primo elemento
     * @return il primo elemento dell'array o {@code null} se l'array  vuoto
     */
    public static <T> T first(T[] array) {
        Validate.notNull(array);

        // Returns null both for an empty array and for a null first element.
        return array.length == 0 ? null : array[0];
    }

    /**
     * Restituisce l'ultimo elemento dell'array.
     *
     * @param array l'array dal quale restituire l'ultimo elemento
     * @return l'ultimo elemento dell'array o {@code null} se l'array  vuoto
     */
    public static <T> T last(T[] array) {
        Validate.notNull(array);

        // Returns null both for an empty array and for a null last element.
        return array.length == 0 ? null : array[array.length-1];
    }


    /**
     * Keeps first-seen order and drops duplicates by equals and hashCode. For example, [a, b, a]
     * and [b, c] give [a, b, c].
     */
    public static <T> T[] union(T[] array1, T[] array2) {
        Validate.notNull(array1);
        Validate.notNull(array2);

        Set<T> set = new LinkedHashSet<T>();
        for (int i = 0; i < array1.length; i++) {
            set.add(array1[i]);
        }
        for (int i = 0; i < array2.length; i++) {
            set.add(array2[i]);
        }

        // The result's element type is array1's runtime component type. If array2 holds elements
        // outside that type, the copy throws ArrayStoreException.
        return getArray(set, (Class<T>) array1.getClass().getComponentType());
    }

    /**
     * Keeps array1's elements that appear in array2, in array1 order, without duplicates. For
     * example, [a, b, a, c] and [c, a] give [a, c]. Runs in O(n*m).
     */
    public static <T> T[] intersection(T[] array1, T[] array2) {
        Validate.notNull(array1);
        Validate.notNull(array2);

        Set<T> set = new LinkedHashSet<T>();
        for (int i = 0; i < array1.length; i++) {
            T value1 = array1[i];
            for (int j = 0; j < array2.length; j++) {
                T value2 = array2[j];

                if (CommonsLib.equals(value1,value2)) {
                    set.add(value1);
                    break;
                }
            }
        }

        return getArray(set, (Class<T>) array1.getClass().getComponentType());
    }

    /**
     * Keeps array1's elements absent from array2, in order, without duplicates. For example, [a,
     * b, a, c] minus [b] gives [a, c].
     */
    public static <T> T[] difference(T[] array1, T[] array2) {
        Validate.notNull(array1);
        Validate.notNull(array2);

        Set<T> set = new LinkedHashSet<T>();
        for (int i = 0; i < array1.length; i++) {
            T value1 = array1[i];
            boolean found = false;
            for (int j = 0; j < array2.length && !found; j++) {
                T value2 = array2[j];

                if (CommonsLib.equals(value1,value2)) {
                    found = true;
                }
            }
            if (!found) {
                set.add(value1);
            }
        }

        return getArray(set, (Class<T>) array1.getClass().getComponentType());
    }

}
