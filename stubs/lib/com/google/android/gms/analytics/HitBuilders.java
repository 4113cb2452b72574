// Stand-in for Google Play services analytics HitBuilders: builds the parameter map of an app view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/**
	 * Only build here, none of the SDK's setters.
	 */
	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "appview");
			return hit;
		}
	}
}
