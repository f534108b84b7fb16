package com.beldatra.sdk;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one HTTP request on its own thread, then hands the outcome to the wrapper.
 */
class SRAsynchronousSender extends Thread {

	private static final String LOGTAG = "LTAsynchronousSender.";

	private final DefaultHttpClient httpClient = new DefaultHttpClient();

	private HttpRequest request;
	private SRCallbackWrapper wrapper;

	protected SRAsynchronousSender(HttpRequest request,
			SRCallbackWrapper wrapper) {
		this.request = request;
		this.wrapper = wrapper;
	}

	@Override
	public void run() {
		HttpResponse response = null;
		boolean isError = false;

		try {
			// The client is per instance, so this lock only serializes use of this thread's own
			// client.
			synchronized (httpClient) {
				response = getClient().execute((HttpUriRequest) request);
			}
			wrapper.setResponse(response);
			wrapper.run();
		} catch (ClientProtocolException e) {
			isError = true;
			SARLog.e("BeldaTraSDK", LOGTAG
					+ ": ClientProtocolException", e);
		} catch (IOException e) {
			isError = true;
			SARLog.e("BeldaTraSDK", LOGTAG + ": IOException",
					e);
		} catch (Exception e) {
			// An exception thrown by the wrapper itself, after a response came, does not run it again.
			isError = response == null;
			SARLog.e("BeldaTraSDK", LOGTAG + ": exception",
					e);
		}
		// On any exception before a response, the wrapper still runs, with a null response.
		// Callbacks must treat null as failure.
		if (isError) {
			wrapper.setResponse(null);
			wrapper.run();
		}
	}

	private HttpClient getClient() {
		return httpClient;
	}
}
