package com.beldatra.sdk;

/**
 * The SDK's build values, as BeldaTraVersion holds them.
 */
final class BuildConfig {
	public static final String VERSION_NAME = BeldaTraVersion.BELDATRA_SDK_VERSION;
	public static final String VERSION_FLAG = BeldaTraVersion.BELDATRA_VERSION_FLAG;
}
