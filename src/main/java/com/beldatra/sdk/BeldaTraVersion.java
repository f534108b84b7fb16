package com.beldatra.sdk;

/**
 * holds all the BeldaTra SDK version details  
 */
public class BeldaTraVersion {
	
	static final String BELDATRA_VERSION = "1.1.1";
	static final String BELDATRA_VERSION_FLAG = "";
	static final String BELDATRA_BUILD_HOST = "build-host.example";
	static final String BELDATRA_BUILD_NUMBER = "188";
	public static final String BELDATRA_SDK_VERSION = BELDATRA_VERSION+"."+BELDATRA_BUILD_NUMBER;
    
}
