// Stand-in for the afinal library's activity base (net.tsz.afinal.FinalActivity), which cannot be
// had here. It fills the @ViewInject fields each time the content view is set.
package net.tsz.afinal;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends FragmentActivity {

	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView();
	}

	/**
	 * Fills every @ViewInject field of this class and its superclasses with the view of its id and
	 * binds the named click and item click methods. A field whose view is not in the content keeps
	 * its value.
	 */
	private void initInjectedView() {
		for (Class<?> cls = getClass(); cls != null && cls != FinalActivity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (Exception e) {
					Log.e(TAG, "cannot set field " + field.getName(), e);
					continue;
				}
				if (inject.click().length() > 0) {
					view.setOnClickListener(new NamedClickListener(inject.click()));
				}
				if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new NamedItemClickListener(inject.itemClick()));
				}
			}
		}
	}

	/** Runs a method of this activity found by name when the event comes; no such method, nothing runs. */
	private void invokeNamed(String name, Class<?>[] types, Object... args) {
		Method method;
		try {
			method = getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "no method " + name + " in " + getClass().getName());
			return;
		}
		try {
			method.setAccessible(true);
			method.invoke(this, args);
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

	private class NamedClickListener implements View.OnClickListener {
		private final String name;

		NamedClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			invokeNamed(name, new Class<?>[] { View.class }, v);
		}
	}

	private class NamedItemClickListener implements AdapterView.OnItemClickListener {
		private final String name;

		NamedItemClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invokeNamed(name, new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, view,
					position, id);
		}
	}
}
