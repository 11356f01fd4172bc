package com.evsabex.ismartandroid2.adapter;

/**
 * Security-light state of a device, kept by the application per device.
 */
public class SecurityLightItem {
}
