/*
 * Maps each firewall type to a display name and back; toEnum needs the exact, case-sensitive name
 * and turns any other string, null included, into DEFAULT.
 */
package com.syvedor.phd.securityframework.ssh.bean;

public enum FirewallTypes {

	FIREWALL, SHOREWALL, IPTABLE, DEFAULT;

	@Override
	public String toString() {
		String retVal = "";
		switch (this) {
		case FIREWALL:
			retVal = "Firewall";
			break;
		case SHOREWALL:
			retVal = "Shorewall";
			break;
		case IPTABLE:
			retVal = "Iptables";
			break;
		// Only DEFAULT reaches this branch.
		default:
			retVal = "Default";
			break;
		}
		return retVal;
	}

	public static FirewallTypes toEnum(String type) {
		if ("Firewall".equals(type)) {
			return FIREWALL;
		} else if ("Shorewall".equals(type)) {
			return SHOREWALL;
		} else if ("Iptables".equals(type)) {
			return IPTABLE;
		}
		return DEFAULT;
	}
}
