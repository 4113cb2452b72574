/*
 * Sends JSON with HttpClient.SendHttpPost to an ApiServer started by TestSupport: a known endpoint
 * must give the reply body, an unknown one null, and non-Latin-1 text must be stored by the server
 * unchanged.
 */
package com.evvirio.free.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvirio.free.TestSupport;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own server, which stopServer
	 * shuts down afterwards.
	 */
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void returnsTheBodyOn200AndNullOnAnErrorStatus() throws Exception {
		JSONObject json = new JSONObject().put("screenNo", "1").put("userID", "1");

		String body = HttpClient.SendHttpPost(json, "http://203.0.113.10/trunk/api/tutorialsList");
		assertTrue(body, new JSONObject(body).getJSONArray("tutorialList").length() > 0);

		assertNull(HttpClient.SendHttpPost(json, "http://203.0.113.10/trunk/api/noSuchEndpoint"));
	}

	@Test
	public void textOutsideLatin1ReachesTheServerAsWritten() throws Exception {
		HttpClient.SendHttpPost(new JSONObject().put("think", "Tr\u00e8s bien, \u65e5\u672c"), "http://203.0.113.10/trunk/api/feedback");
		// Reads the first feedback row, so this relies on the table starting empty.
		assertEquals("Tr\u00e8s bien, \u65e5\u672c", Store.text(api.store.table("feedback").get(0), "think"));
	}
}
