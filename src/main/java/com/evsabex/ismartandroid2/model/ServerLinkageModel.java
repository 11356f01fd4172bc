/*
 * Holds one server, as a type code plus a string, together with its gateway MACs. The list has no
 * setter, so callers add MACs to the live list that getMacs returns.
 */
package com.evsabex.ismartandroid2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Linkage gateways (MACs) grouped by the server that holds their rules.
 */
public class ServerLinkageModel {

	private int serverType;
	private String server;
	private List<String> macs = new ArrayList<String>();

	public int getServerType() {
		return serverType;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public List<String> getMacs() {
		return macs;
	}

}
