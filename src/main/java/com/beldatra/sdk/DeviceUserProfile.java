package com.beldatra.sdk;

/**
 * Holds no members and declares no behaviour.
 */
class DeviceUserProfile {
}
