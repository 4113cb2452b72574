// Stand-in for android.net.http.AndroidHttpClient (absent from android-all): a wrapper over httpclient 4.5 that follows http.proxyHost/http.proxyPort.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

public final class AndroidHttpClient {

	private final CloseableHttpClient delegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		this.delegate = delegate;
	}

	/**
	 * Plain http only: android-all's own org.apache.http.conn.ssl classes come first on the class
	 * path and break httpclient's SSL socket factory.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		// HttpClientBuilder follows redirects by default, unlike AndroidHttpClient, which hands
		// them back to the caller.
		HttpClientBuilder builder = HttpClients.custom()
				.setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build()));
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxyHost, proxyPort)));
		}
		return new AndroidHttpClient(builder.build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		try {
			delegate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
