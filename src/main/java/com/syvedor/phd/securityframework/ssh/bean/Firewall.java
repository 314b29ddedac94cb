/*
 * Describes a firewall host by IP address, type and port, and converts it to and from a MongoDB
 * document. The type is stored as its display string through FirewallTypes.toString and read back
 * through toEnum. The port falls back to 8083 whenever it is unset.
 */
package com.syvedor.phd.securityframework.ssh.bean;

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
	 * With a null document every field stays null, though getPortNumber still answers 8083.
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
	 * The fields go in directly, with no update operator; the type must be set, because its
	 * display name is read here.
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
			// A missing or unrecognized type string becomes DEFAULT rather than null.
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
	 * A null port comes only through hidrate or setPortNumber, since the constructor that takes a
	 * port stores an int.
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
