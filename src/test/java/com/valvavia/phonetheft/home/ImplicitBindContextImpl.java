package com.valvavia.phonetheft.home;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As on a device for the app's target SDK (below 21), an implicit service intent may be bound:
 * ClearWarningActivity binds the companion USB helper by its action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent intent) {
	}
}
