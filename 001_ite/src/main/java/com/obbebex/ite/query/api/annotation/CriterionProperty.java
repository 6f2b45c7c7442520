package com.obbebex.ite.query.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate methods
 * to be part of a criterion.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD}) 
public @interface CriterionProperty {

	/**
	 * Is property accessed indexed.
	 */
	boolean indexedAccess() default false;
}
