// Stand-in for xUtils 2's item click annotation
// (com.lidroid.xutils.view.annotation.event.OnItemClick), which cannot be had here. Read by
// com.lidroid.xutils.ViewUtils.inject.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method (AdapterView, View, int, long) to run when an item of one of these AdapterViews is clicked. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {
	int[] value();
}
