package com.beldatra.sdk;

/**
 * Asks the server for the SDK's configuration.
 */
class SRDoGetConfigurationRequest extends SRRequest {

	public SRDoGetConfigurationRequest() {
		// Adds no parameters of its own; GetConfigurationResponseHandler takes the reply.
		super("getConfiguration", new GetConfigurationResponseHandler());
	}
}
