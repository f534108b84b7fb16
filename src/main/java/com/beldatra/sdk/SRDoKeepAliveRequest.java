package com.beldatra.sdk;

/**
 * Tells the server that the SDK is alive; the reply gives the server's configuration version.
 */
class SRDoKeepAliveRequest extends SRRequest {

	public SRDoKeepAliveRequest() {
		// Adds no parameters of its own; KeepAliveResponseHandler takes the reply.
		super("keepAlive", new KeepAliveResponseHandler());
	}
}
