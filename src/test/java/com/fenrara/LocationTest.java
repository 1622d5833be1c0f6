/*
 * Checks that one location fix from getLocation reaches the in-memory AppInfo and, for a logged-in
 * user, the server profile. The coordinates come from system properties that are cleared
 * afterwards.
 */
package com.fenrara;

import static org.junit.Assert.assertEquals;

import com.fenrara.entity.AppInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

	/** A location fix reaches AppInfo and, for a logged-in user, the server's coordinates. */
	@Test
	public void fixReachesAppInfoAndServer() throws Exception {
		JsonObject u = call("/user/register", "{\"mobile\":\"13700000001\",\"password\":\"x\",\"username\":\"loc\",\"gender\":\"1\"}", null)
				.getAsJsonObject("result");
		loggedIn(u);
		// The properties must be set before getLocation runs, and the finally block clears them so
		// later tests get no fix.
		System.setProperty("fenrara.lat", "31.23");
		System.setProperty("fenrara.lng", "121.47");
		try {
			((FenraRaApplication) RuntimeEnvironment.getApplication()).getLocation();
			waitFor(() -> AppInfo.getInstace().getLatitude() == 31.23);
			assertEquals(121.47, AppInfo.getInstace().getLongitude(), 0);
			// The upload to the server runs asynchronously, so the profile is polled until its
			// longitude matches.
			waitFor(() -> "121.47".equals(call("/user/profile", "{\"user_id\":\"" + id(u) + "\",\"other_id\":\"" + id(u) + "\"}",
					token(u)).getAsJsonObject("result").get("longitude").getAsString()));
		} finally {
			System.clearProperty("fenrara.lat");
			System.clearProperty("fenrara.lng");
		}
	}
}
