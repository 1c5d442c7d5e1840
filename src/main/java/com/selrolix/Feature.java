package com.selrolix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/** Map feature */
public class Feature {
    /** group */
    int category;
    /** identifier */
    String id;
    /** list of points */
    float[] points;
    /** feature points converted in location coordinates */
    double[] coordinates;
    /** free tags */
    ArrayList<String> tags = new ArrayList<String>();
    /** attributes */
    HashMap<String, String> attributes = new HashMap<String, String>();
    
    Feature() {}
    
    /** Get the value of a specified attribute name
        @param key attribute to retrieve value */
    public String getValue(String key) {
        // Returns null for a key that has no attribute.
        return this.attributes.get(key);
    }

    /** Coordinates of points */
    public float[] getPoints() {
        // Returns the stored array itself, so changes made by the caller affect this feature.
        return points;
    }

    /** Coordinates in latitude, longitude */
    public double[] getCoordinates() {
        return coordinates;
    }
    
    /** Feature identifier
        @return string */
    public String getId() {
        return id;
    }
    
    /** Feature category */
    public int getCategory() {
        return category;
    }
    
    /** Arbitrary tags linked to the feature
        @return collection of tags */
    public Collection<String> getTags() {
        // Returns the live list, not a copy.
        return tags;
    }

    /** Available keys of the attributes
        @return array of keys */
    public String[] getKeys() {
        // Key order follows the HashMap iteration, not insertion order. An empty map gives an
        // empty array.
        String[] result = new String[attributes.keySet().size()];
        Iterator<String> iterator = attributes.keySet().iterator();
        int i = 0;
        
        while (iterator.hasNext()) {
            result[i] = iterator.next();
            i++;
        }
        
        return result;
    }
}
