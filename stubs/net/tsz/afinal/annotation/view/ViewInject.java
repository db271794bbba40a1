// Stand-in for the afinal library's view annotation (net.tsz.afinal.annotation.view.ViewInject),
// which cannot be had here. Read by net.tsz.afinal.FinalActivity when the content view is set.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field to be filled with the view of the given id. {@link #click()} names a
 * public method (View) of the activity to run on a click, {@link #itemClick()} a method
 * (AdapterView, View, int, long) to run on an item click.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";

	/**
	 * Afinal's ViewInject also has longClick and itemLongClick; this stub has neither.
	 */
	String itemClick() default "";
}
