/*
 * Server endpoints; TCPManager picks the test host in debug mode and the regular host otherwise.
 */
package com.ixdelor.pushclient;

public class GlobalVar {
	public static String SERVER_URL = "regsrv1.vendor.example";
	public static String SERVER_URL_TEST = "203.0.113.10";
	public static final int SERVER_PORT = 7777;
}
