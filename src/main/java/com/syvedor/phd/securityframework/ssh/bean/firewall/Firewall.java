/*
 * Holds a firewall's IP address, type and port and moves them in and out of a MongoDB document.
 * The type is written as its display name by FirewallTypes.toString and turned back into a
 * constant by toEnum. A port that was never set reads as 8083.
 */
package com.syvedor.phd.securityframework.ssh.bean.firewall;

import com.mongodb.BasicDBObject;

public class Firewall {

	private static final int DEFAULT_PORT_NUMBER = 8083;

	public static final String IP_ADDRESS = "ipAddress";
	public static final String TYPE = "type";
	public static final String PORT_NUMBER = "portNumber";

	private String ipAddress;

	private FirewallTypes type;

	private Integer portNumber;

	public Firewall(String ipAddress, FirewallTypes type, int portNumber) {
		this.ipAddress = ipAddress;
		this.type = type;
		this.portNumber = portNumber;
	}

	public Firewall(String ipAddress, FirewallTypes type) {
		this(ipAddress, type, DEFAULT_PORT_NUMBER);
	}

	public Firewall(String ipAddress) {
		this(ipAddress, FirewallTypes.FIREWALL);
	}

	/**
	 * A null document leaves ipAddress, type and portNumber null; getPortNumber then reports 8083.
	 */
	public Firewall(BasicDBObject firewall) {
		this.hidrate(firewall);
	}

	@Override
	public String toString() {
		String toString = "";

		toString += "IP Address " + this.getIpAddress() + " | ";
		toString += "Type " + this.getType() + " | ";
		toString += "Port Number " + this.getPortNumber() + " | ";

		return toString;
	}

	/**
	 * The fields are placed at the top level of the document; getType must not be null, because
	 * its display string is taken here.
	 */
	public BasicDBObject toMongoDBObject() {
		BasicDBObject updateDocument = new BasicDBObject();
		updateDocument.append(IP_ADDRESS, this.getIpAddress());
		updateDocument.append(TYPE, this.getType().toString());
		updateDocument.append(PORT_NUMBER, this.getPortNumber());

		return updateDocument;
	}

	public void hidrate(BasicDBObject firewall) {
		if (firewall != null) {
			this.setIpAddress((String) firewall.get(IP_ADDRESS));
			// toEnum turns a missing or unknown type name into DEFAULT, so type is non-null after
			// hydrating from a document.
			this.setType(FirewallTypes.toEnum((String) firewall.get(TYPE)));
			this.setPortNumber((Integer) firewall.get(PORT_NUMBER));
		}
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public FirewallTypes getType() {
		return type;
	}

	public void setType(FirewallTypes type) {
		this.type = type;
	}

	/**
	 * portNumber can be null only after hidrate or setPortNumber; the int constructor always
	 * stores a value.
	 */
	public Integer getPortNumber() {
		if (portNumber == null) {
			return DEFAULT_PORT_NUMBER;
		}
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}
}
