// Stand-in for the host app's plug-in resource loader: every class of this screen gets the
// application's resources, which the host's list activity hands in before any agent starts.
package com.dianping.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyResources {
	private static Context application;

	private MyResources() {
	}

	/** Called by the host before it loads the screen. */
	public static void init(Context context) {
		application = context.getApplicationContext();
	}

	public static MyResources getResource(Class<?> owner) {
		return new MyResources();
	}

	public View inflate(Context context, int layout, ViewGroup parent, boolean attachToRoot) {
		return LayoutInflater.from(context).inflate(layout, parent, attachToRoot);
	}

	public Resources getResources() {
		return application.getResources();
	}

	public Drawable getDrawable(int id) {
		return getResources().getDrawable(id, application.getTheme());
	}

	public int getColor(int id) {
		return getResources().getColor(id, application.getTheme());
	}

	public int getDimensionPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}
}
