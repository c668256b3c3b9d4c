/*
 * A small replacement of the afinal library's ViewInject annotation, written for this project: called members
 * only. It is not the library's code; it was written from how the app uses it.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a FinalActivity that setContentView fills with findViewById(id).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
