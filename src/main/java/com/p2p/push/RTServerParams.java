/*
 * Bundles push-server connection defaults as public fields: keys, an init string, a server address
 * and port, a resend count, query IDs and a package name. All of them can be reassigned by callers
 * except mode, which is final.
 */
package com.p2p.push;

public class RTServerParams {
	public final int mode = 1;

	public String aes128key = "ENC_KEY_PLACEHOLDER";
	public String initString = "PPCS_INIT_STRING_PLACEHOLDER";
	public String dps_server = "203.0.113.10";
	public int dps_port = 32750;
	public int nResend = 1;
	public String dps_key = "ENC_KEY_PLACEHOLDER";

	public String gEncDecKey = "ENC_KEY_PLACEHOLDER";

	public String[] QueryDID = new String[] { "QUERY_DID_PLACEHOLDER_1",
			"QUERY_DID_PLACEHOLDER_2", "QUERY_DID_PLACEHOLDER_3",
			"QUERY_DID_PLACEHOLDER_4", "QUERY_DID_PLACEHOLDER_5",
			"QUERY_DID_PLACEHOLDER_6" };
	public String pkName = "PACKAGE_NAME_PLACEHOLDER";
}
