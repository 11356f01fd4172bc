package com.evsabex.ismartandroid2;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (Robolectric takes "Test" + the manifest's application class, from
 * the same package, when the test classpath has it): like a phone, it refuses to start a screen
 * the manifest does not declare.
 */
public class TestiSmartApplication extends iSmartApplication {
	@Override
	public void onCreate() {
		// Set before super.onCreate, so screens started during the application's own start are
		// held to the manifest too.
		shadowOf(this).checkActivities(true);
		super.onCreate();
	}
}
