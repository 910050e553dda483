package com.dorneno.motori;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android binds an implicit service intent for apps that target an SDK below 21, as this one
 * does; Robolectric refuses it whatever the target. This host shadow keeps Android's rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceBinding extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Only apps targeting Lollipop or later get Robolectric's check. Below that, an implicit
		// intent passes, as it does on a device.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
