// Stand-in for xUtils 2's view injection (com.lidroid.xutils.ViewUtils), which cannot be had here.
package com.lidroid.xutils;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/**
	 * Fills the @ViewInject fields of handler's class and superclasses with the views of their ids
	 * under root, and binds its @OnClick and @OnItemClick methods (private ones too) to those views.
	 * Ids not under root are left alone, so one handler may be injected from several roots.
	 */
	public static void inject(Object handler, View root) {
		for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (Exception e) {
					Log.e(TAG, "cannot set field " + field.getName(), e);
				}
			}
			for (Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(new MethodClickListener(handler, method));
						}
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					for (int id : onItemClick.value()) {
						View view = root.findViewById(id);
						if (view instanceof AdapterView) {
							((AdapterView<?>) view).setOnItemClickListener(new MethodItemClickListener(handler, method));
						}
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}

	private static void invoke(Method method, Object handler, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			invoke(method, handler, v);
		}
	}

	private static class MethodItemClickListener implements AdapterView.OnItemClickListener {
		private final Object handler;
		private final Method method;

		MethodItemClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(method, handler, parent, view, position, id);
		}
	}
}
