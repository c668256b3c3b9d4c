/*
 * A small replacement of the afinal library's FinalActivity, written for this project: called members only.
 * It is not the library's code; it was written from how the app uses it.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * Activity whose setContentView also fills every field annotated with @ViewInject(id=...) with the view of
 * that id.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot inject view into " + field, e);
				}
			}
		}
	}
}
