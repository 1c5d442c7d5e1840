/*
 * Reflection helpers that bind bean classes marked with WorkAreaViewItem to views looked up by id
 * name. The output mapping pairs each ShowAsOutputField id, plus its extra ids, with a public
 * getter. The input mapping pairs each ShowAsInputField id with a public setter. fillSearchObj
 * uses the input mapping to copy EditText and CheckBox contents into a web API request. A class
 * without the class-level annotation yields null or an empty map.
 */
package com.selrolix.common.forms;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BindBeanUtil {
    
	private BindBeanUtil(){		
	}
    /**
     * Calls the public no-argument getter named "get" followed by StringLib.capitalize of
     * defaultPropertyName and returns its result. Returns null if the class is not annotated, or
     * if the lookup or the call throws; the failure is logged.
     */
    public static Object getDefaultPropertyValue(Object obj){
    	Class<? extends Object> clazz = obj.getClass();
    	WorkAreaViewItem workAreaItem = clazz.getAnnotation(WorkAreaViewItem.class);
    	
    	if (workAreaItem != null)
    		try{
    			Method getMethod = null;
    			getMethod = clazz.getMethod("get" + StringLib.capitalize(workAreaItem.defaultPropertyName()));
    			return getMethod.invoke(obj);
    		}
    		catch(Exception ex){
    			Log.e("Asset2Work", ex.getMessage(), ex);
    		}
    	
    	return null;
    }
     
    
    /**
     * Fields are scanned before methods, so a method annotation reusing an id replaces the field's
     * getter in the map. Because getMethod is used, field getters must be public. Any reflection
     * failure stops the whole scan and is logged, and the map keeps only what was put before it.
     */
    public  static Map<String, Method> getOutputIdProperties(Class<?> clazz) {
        Map<String, Method> methods = new HashMap<String, Method>();
        WorkAreaViewItem workAreaItem = clazz.getAnnotation(WorkAreaViewItem.class);
        if (workAreaItem != null){
        	try{
        		Field[] fields = clazz.getDeclaredFields();
	
        		for (Field field : fields) {
	        		WorkAreaViewItem.ShowAsOutputField showAsOutputField = field.getAnnotation(WorkAreaViewItem.ShowAsOutputField.class);
	        		if (showAsOutputField != null){
	        			Method getMethod = null;
	        			getMethod = clazz.getMethod("get" + StringLib.capitalize(field.getName()));
	        			methods.put(showAsOutputField.fieldId(), getMethod);
	        			
	        			String[] additionalFields = showAsOutputField.additionalfieldsId();
	        			
	        			if (additionalFields != null){
	        				for (int i = 0; i < additionalFields.length; i++) {
	        					Method getAdditionalMethod = null;
	                			// Each extra id maps to the same getter as the field's main id, so
	                			// several views can show one property.
	                			getAdditionalMethod = clazz.getMethod("get" + StringLib.capitalize(field.getName()));
	                			methods.put(additionalFields[i], getAdditionalMethod);
	        					
							}
	        			}
	        		}
	        	}
        		
        		// Annotated methods are stored directly rather than looked up by name, so they
        		// need not follow the get naming.
        		Method[] _methods = clazz.getDeclaredMethods();
        		for (Method method : _methods) {
        			
        			WorkAreaViewItem.ShowAsOutputField showAsOutputField = method.getAnnotation(WorkAreaViewItem.ShowAsOutputField.class);
	        		if (showAsOutputField != null){
	        			methods.put(showAsOutputField.fieldId(), method);
	        			
	        			String[] additionalFields = showAsOutputField.additionalfieldsId();
	        			
	        			if (additionalFields != null){
	        				for (int i = 0; i < additionalFields.length; i++) {
	        					methods.put(additionalFields[i], method);
	        					
							}
	        			}
	        		}
				}
	        	
        	}
        	catch(Exception ex){
        		Log.e("Asset2Work", ex.getMessage(), ex);
        	}
        }
    
        return methods;
    }
    
    /**
     * Maps each ShowAsInputField id to the public setter named "set" plus the capitalized field
     * name, taking exactly the field's declared type. If two fields share an id, the one scanned
     * later wins.
     */
    public static Map<String, Method> getInputIdProperties(Class<?> clazz) {
        Map<String, Method> methods = new HashMap<String, Method>();
        WorkAreaViewItem workAreaItem = clazz.getAnnotation(WorkAreaViewItem.class);
      
        if (workAreaItem != null){
        	Field[] fields = clazz.getDeclaredFields();
        	for (Field field : fields) {
        		
        		WorkAreaViewItem.ShowAsInputField showAsInputField = field.getAnnotation(WorkAreaViewItem.ShowAsInputField.class);
        		if (showAsInputField != null){
        			String fieldid = showAsInputField.fieldId();
        			
        			String methodName = "set" + StringLib.capitalize(field.getName());
        			Method setMethod =null;        			
        			
        			try
        			{
        				setMethod = clazz.getMethod(methodName, field.getType());
        			}
        			catch(Exception ex)
        			{
	        			String message = "Error during retrieving the " + methodName + " for the Class " + clazz.toString() + ". Ensure that this method is declared inside the class";
	        			Log.e("ITouch", message, ex);
	        			// Unlike the output scan, a missing setter is not swallowed: it is logged
	        			// and rethrown, naming both the method and the class.
	        			throw new RuntimeException(message);
        			}
        			methods.put(fieldid, setMethod);
        		}
        	}
        }

        return methods;
    }
    
	/**
	 * Setters found on clazz are invoked on request. Ids with no matching view in the activity are
	 * skipped. HashMap iteration order decides the order in which properties are set. Parse
	 * failures reach the caller, while invocation errors are only logged.
	 */
	public static void fillSearchObj(BaseWebApiRequest request, Class<? extends BaseWebApiRequest> clazz, Activity activity) throws Exception{
    	
    	Map<String, Method> methods = getInputIdProperties(clazz);
    	
    	Iterator<String> iter = methods.keySet().iterator();
    	while (iter.hasNext()){
    		String id = (String) iter.next();
    		View view = ResourcesLib.findViewByName(activity, id);
    		
    		if (view==null) continue;
    				
    		if (view instanceof EditText){
    			EditText et = (EditText)view;
    			Method m = methods.get(id);
    			Class<?>[] types = m.getParameterTypes();
    			
    			// Parameter types are compared exactly, so a setter taking a primitive long or any
    			// other type is never called for an EditText.
    			if (types[0].equals(String.class)){
    				try{
        				m.invoke(request, et.getText().toString());
    				}
    				catch(Exception ex){
    					Log.e("ITouch", "exception", ex);
    				}
    			}
    			
    			if (types[0].equals(Date.class)){
    				if (!et.getText().toString().equals("")){
    					// Empty text leaves the date untouched. Parsing expects day/month/year and
    					// is lenient by default, so a day of 32 in January rolls over into
    					// February instead of failing.
    					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    				try {
	    					m.invoke(request, sdf.parse(et.getText().toString()));
						} catch (ParseException e) {
							throw e;
						}
	    				catch(Exception ex){
	    					Log.e("ITouch", "exception", ex);
	    				}
    				}
    			}
    			
    			// Text such as "42" becomes 42L. Empty text leaves the property unset.
    			if (types[0].equals(Long.class)){
    				if (!"".equals(et.getText().toString())){
    					try{
    						// Non-numeric text throws NumberFormatException here, which is passed
    						// to the caller.
    						m.invoke(request, new Long(et.getText().toString()));
    					}
    					catch (NumberFormatException e) {
    						throw e;
    					}
    					catch(Exception ex){
        					Log.e("ITouch", "exception", ex);
        				}
    				}
    			}
    		}
    		
    		// The checked state is autoboxed, so the setter must take boolean or Boolean; any
    		// other type fails inside invoke and is only logged.
    		if (view instanceof CheckBox){
    			Method m = methods.get(id);
    			try{
    				m.invoke(request, ((CheckBox)view).isChecked());
    			}
    			catch(Exception ex){
					Log.e("ITouch", "exception", ex);
				}
    		}
    	}
    }
}
