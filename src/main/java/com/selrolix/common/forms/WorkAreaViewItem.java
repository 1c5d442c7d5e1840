/*
 * Runtime annotations read by BindBeanUtil. The class-level annotation names the default property.
 * ShowAsInputField ties a field to one input view id. ShowAsOutputField ties a field or getter
 * method to one or more output view ids.
 */
package com.selrolix.common.forms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkAreaViewItem {
	String defaultPropertyName();

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	@interface ShowAsInputField{
		String fieldId();
	}
	

	@Target({ElementType.FIELD, ElementType.METHOD})
	@Retention(RetentionPolicy.RUNTIME)
	@interface ShowAsOutputField{
		String fieldId();
		// Defaults to an empty array, so an output with no extras maps only its main id.
		String[] additionalfieldsId() default {};
	}
}
