package com.talratia.touch;

import android.content.Context;

import com.talratia.otrf.util.Logger2;
import com.talratia.taz.res.Strings;

import java.lang.reflect.Method;

public final class LocationProviderFactory {
	/** If possible, returns a LocationProvider that works using Google Play Services. Otherwise
	 *  returns a provider that works using Android's LocationManager.
	 */
	private static LocationProvider chooseLocationProvider(Context context) {
		
		boolean playServicesAvailable = false;
		// Play Services is reached by reflection, so this class loads without that library. A
		// missing class, a missing method or any result other than 0 all lead to
		// LocationManagerProvider.
		try {
			Class<?> clazz = Class.forName(Strings.class_gl_play_service_utils.get());
			Method method = clazz.getMethod(Strings.method_isgoogleplay_available.get(), Context.class);
			int playServicesStatus = (Integer) method
					.invoke(null, context);
			playServicesAvailable = (playServicesStatus == 0); // ConnectionResult.SUCCESS
		} catch (Exception e) {
			Logger2.log(e.toString());
		}
		
		LocationProvider provider = null;
		if (playServicesAvailable) {
			// Try to use google play services
			try	{
				provider = new PlayServicesLocationProvider(context);
				Logger2.log(Strings.using_googleplay_srv.get());
			} catch (Exception e) {
				Logger2.log(e.toString());
			}
		}

		// Also reached when the Play Services provider's constructor threw.
		if (provider == null) {
			// Use android LocationManager
			Logger2.log(Strings.using_location_manager.get());
			provider = new LocationManagerProvider(context);
		}
		
		return provider;
	}
}
