/*
 * Sets the PublishHelper build type at startup from the debuggable flag: Test for debuggable
 * builds, Release otherwise. A non-empty domain stored under "domain_config" switches it to
 * Custom. The same flag turns GLog and network debugging on or off.
 */
package com.evsabex.ismartandroid2;

import android.content.Context;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.zenbevan.EllESDK.PublicMethod.SharedPreference;

public class VersionHelper {
	public static void setUp(Context context) {
		boolean isDebugable = SystemUtil.isDebugable(context);
		if (isDebugable) {
			PublishHelper.setBuildType(PublishHelper.BuildType.Test);
		} else {
			PublishHelper.setBuildType(PublishHelper.BuildType.Release);
		}

		// Runs after the Test/Release choice, so a stored domain overrides it.
		setCustonDomain(context);

		GLog.setDebug(isDebugable);
		NetworkServiceConnector.getInstance().setNetworkDebug(isDebugable);
	}

	private static void setCustonDomain(Context context) {
		SharedPreference cache = new SharedPreference(context, "domain_config");
		String domain = cache.getString("domain");
		if (domain != null && !domain.isEmpty()) {
			PublishHelper.setBuildType(PublishHelper.BuildType.Custom);
			PublishHelper.setCustomDomain(domain);
		}
	}
}
