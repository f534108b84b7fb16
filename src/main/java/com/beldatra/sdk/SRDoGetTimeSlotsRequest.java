package com.beldatra.sdk;

/**
 * Asks the server for the time slots in which content is fetched.
 */
class SRDoGetTimeSlotsRequest extends SRRequest {

	public SRDoGetTimeSlotsRequest() {
		// Adds no parameters of its own; GetTimeSlotsResponseHandler takes the reply.
		super("getTimeSlots", new GetTimeSlotsResponseHandler());
	}
}
