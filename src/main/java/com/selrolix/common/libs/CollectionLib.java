/*
 * Static collection helpers: substituting an empty list for null, reading the first or last
 * element, set operations, a reverse-order view over a List, and a map built from alternating
 * strings. Union, intersection and difference all return a LinkedHashSet, so results keep
 * encounter order and drop duplicates. Intersection and difference match elements through
 * CommonsLib.equals.
 */
package com.selrolix.common.libs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class CollectionLib {
    
    private CollectionLib() {
        
    }
    
    /**
     * A null argument gives a new empty, mutable ArrayList; a non-null argument is returned as it
     * is.
     */
    public static <T> Collection<T> safe(Collection<T> collection) {
        return collection != null ? collection : new ArrayList<T>();
    }
    
    public static <T> List<T> safe(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
    
    /**
     * Returns null for an empty list, which cannot be told apart from a list whose first element
     * is null.
     */
    public static <T> T first(List<T> l) {
        Validate.notNull(l);
        return l.size() == 0 ? null : l.get(0);
    }
    
    public static <T> T last(List<T> l) {
        Validate.notNull(l);
        int size = l.size();
        return size == 0 ? null : l.get(size - 1);
    }
    
    /**
     * Elements of c1 come first, then the new ones from c2, in encounter order; duplicates
     * collapse by equals and hashCode.
     */
    public static <T> Collection<T> union(Collection<T> c1, Collection<T> c2) {
        Validate.notNull(c1);
        Validate.notNull(c2);
        Set<T> result = new LinkedHashSet<>();
        for (T e1 : c1) {
            result.add(e1);
        }
        for (T e2 : c2) {
            result.add(e2);
        }        
        return result;
    }

    /**
     * Keeps each c1 element that equals some c2 element. It finds matches by a nested scan, which
     * takes up to c1 size times c2 size comparisons, not by a hash lookup.
     */
    public static <T> Collection<T> intersection(Collection<T> c1, Collection<T> c2) {
        Validate.notNull(c1);
        Validate.notNull(c2);
        Set<T> result = new LinkedHashSet<>();
        for (T e1 : c1) {
            for (T e2 : c2) {
                if (CommonsLib.equals(e1, e2)) {
                    result.add(e1);
                    break;
                }
            }
        }        
        return result;
    }

    /**
     * Keeps the c1 elements that equal nothing in c2, using the same nested scan as intersection.
     */
    public static <T> Collection<T> difference(Collection<T> c1, Collection<T> c2) {
        Validate.notNull(c1);
        Validate.notNull(c2);
        Set<T> result = new LinkedHashSet<>();
        for (T e1 : c1) {
            boolean flag = false;
            for (T e2 : c2) {
                if (CommonsLib.equals(e1, e2)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                result.add(e1);                
            }
        }        
        return result;
    }    
    
    /**
     * Starts a ListIterator after the last element and walks backwards. remove deletes the element
     * last returned from the underlying list.
     */
    private static class ReversedIterator<T> implements Iterator<T> {
        
        private final ListIterator<T> itr;
        
        ReversedIterator(List<T> list) {
            itr = list.listIterator(list.size());            
        }
        
        @Override
        public boolean hasNext() {
            return itr.hasPrevious();
        }
        
        @Override
        public T next() {
            return itr.previous();
        }
        
        @Override
        public void remove() {
            itr.remove();            
        }
    }
    
    /**
     * Holds the list itself, so each iterator() call starts at the list's current end and sees
     * changes made since.
     */
    private static class ReversedIterable<T> implements Iterable<T> {
        
        private final List<T> list;
        
        ReversedIterable(List<T> list) {
            this.list = list;
        }
        
        @Override
        public Iterator<T> iterator() {
            return new ReversedIterator<T>(list);            
        }
    }
    
    public static <T> Iterable<T> reversedIterable(List<T> list) {
        Validate.notNull(list);
        return new ReversedIterable<T>(list);
    }

    /**
     * Arguments run key, value, key, value, and an odd count fails the check. A repeated key keeps
     * its last value; for example, ("a","1","a","2") maps a to "2".
     */
    public static Map<String, String> getMap(String ... item) {
        Validate.notNull(item);
        Validate.isTrue(item.length % 2 == 0);
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < item.length; i += 2) {
            result.put(item[i], item[i + 1]);
        }
        return result;
    }
}
