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
		
		boolean play_services_available = false;
		// Play Services is reached by reflection, so this class loads without that library. A
		// missing class, a missing method or any result other than 0 all lead to
		// LocationManagerProvider.
		try {
			Class<?> clazz = Class.forName(Strings.class_gl_play_service_utils.get());
			Method method = clazz.getMethod(Strings.method_isgoogleplay_available.get(), Context.class);
			int google_play_available = (Integer) method
					.invoke(null, context);
			play_services_available = (google_play_available == 0); // ConnectionResult.SUCCESS
		} catch (Exception e) {
			Logger2.log(e.toString());
		}
		
		LocationProvider lp = null;
		if (play_services_available) {
			// Try to use google play services
			try	{
				lp = new PlayServicesLocationProvider(context);
				Logger2.log(Strings.using_googleplay_srv.get());
			} catch (Exception e) {
				Logger2.log(e.toString());
			}
		}

		// Also reached when the Play Services provider's constructor threw.
		if (lp == null) {
			// Use android LocationManager
			Logger2.log(Strings.using_location_manager.get());
			lp = new LocationManagerProvider(context);
		}
		
		return lp;
	}
}
