/*
 * General helpers: null-tolerant equality and ordering, a first-non-null pick, a membership test,
 * Java serialization round trips, stack-trace capture, a type check and a sleep that keeps the
 * interrupt flag. The two boolean constants choose where null sorts in compare and
 * compareIgnoreCase. Checked serialization failures are rethrown as IllegalStateException.
 */
package com.selrolix.common.libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

public final class CommonsLib {
    
    /**
     * Flag values for the compare methods: NULL_MIN_VALUE (true) sorts null before every value,
     * and NULL_MAX_VALUE (false) sorts it after.
     */
    public static final boolean NULL_MAX_VALUE = false;
    public static final boolean NULL_MIN_VALUE = true;
    
    private CommonsLib() {
        
    }
        
    /**
     * Null equals only null. Otherwise obj1's equals decides, so the result follows obj1's idea of
     * equality.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 != null) {
            return obj1.equals(obj2);
        }
        return obj2 == null ? true : false;  
    }        
        
    /**
     * Two nulls compare as 0. With flag true, compare(null, x) is -1 and compare(x, null) is 1;
     * flag false reverses both. A non-null pair uses c.compareTo(obj).
     */
    public static <T> int compare(Comparable<T> c, T obj, boolean flag) {
        if (c == null) {
            if (obj == null) {
                return 0;
            }
            return flag == NULL_MIN_VALUE ? -1 : 1;
        }
        if (obj == null) {
            return flag == NULL_MIN_VALUE ? 1 : -1;
        }
        return c.compareTo(obj);            
    }            
    
    /**
     * Applies the same null rule as compare, then compares without regard to case.
     */
    public static int compareIgnoreCase(String s1, String s2, boolean flag) {
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            }
            return flag == NULL_MIN_VALUE ? -1 : 1;
        }
        if (s2 == null) {
            return flag == NULL_MIN_VALUE ? 1 : -1;
        }
        return s1.compareToIgnoreCase(s2);            
    } 
    
    /**
     * Returns the first non-null argument, or null when there is none or the array itself is null.
     */
    @SafeVarargs
    public static <T> T coalesce(T ... ts) {
        if (ts == null) {
            return null;
        }
        for (T t : ts) {
            if (t != null) {
                return t;
            }
        }
        return null;
    }
    
    /**
     * True when obj equals any element of objs by CommonsLib.equals, so a null obj matches a null
     * element.
     */
    public static boolean in(Object obj, Object ... objs) {
        for (Object o : objs) {
            if (CommonsLib.equals(obj, o)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies obj by writing it to memory with Java serialization and reading it back, so every
     * object reachable from obj must be Serializable. The caller chooses T, and the cast is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T obj) {
        Validate.notNull(obj);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());    
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T)ois.readObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the Java serialization bytes of obj, which deserialize turns back into an object.
     */
    public static byte[] serialize(Object obj) {
        Validate.notNull(obj);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cast to T is unchecked, so a wrong T surfaces only as a ClassCastException where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(byte[] bytes) {
        Validate.notNull(bytes);
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);    
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T)ois.readObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Attempts a full write into memory. Any exception, including one raised by a nested field
     * that cannot be serialized, returns false.
     */
    public static boolean isSerializable(Object obj) {
        Validate.notNull(obj);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Captures the printStackTrace output as a string, encoded and decoded with the platform
     * default charset.
     */
    public static String getPrintStackTrace(Throwable e) {
        Validate.notNull(e);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(baos));
        return baos.toString();        
    }
    
    /**
     * True when cls is parent itself, a subclass of it, or an implementation of it.
     */
    public static boolean isDescendant(Class<?> cls, Class<?> parent) {
        Validate.notNull(cls);
        Validate.notNull(parent);
        return parent.isAssignableFrom(cls);
    }
    
    /**
     * Zero or a negative value does nothing. An interrupt ends the sleep early and sets the
     * thread's interrupt flag again, so callers can still see it.
     */
    public static void sleep(int value) {
        if (value > 0) {
            try {
                Thread.sleep(value);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
