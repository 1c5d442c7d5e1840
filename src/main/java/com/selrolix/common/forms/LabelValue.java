/*
 * Holds a label and value fixed at construction, plus a mutable section and property name.
 * setSection returns the same instance so it can be chained after the constructor, while
 * setProperty returns nothing.
 */
package com.selrolix.common.forms;

public final class LabelValue {
    private final String label;
    private final Object value;
    private String section;
    private String property;
    
    public LabelValue(String label, Object value) {
        this.label = label;
        this.value = value;
    }
    
    public LabelValue setSection(String section) {
        this.section = section;
        return this;
    }
    
    public String getLabel() {
        return label;
    }
    
    public Object getValue() {
        return value;
    }
    
    public String getSection() {
        return this.section;
    }

	public void setProperty(String property) {
		this.property = property;
	}
	
	public String getProperty() {
		return this.property;
	}
}
