package com.syvedor.phd.securityframework.ssh.util;

public class IpTables {

	public static String blockIpRule(String ip, String port) {
		return "iptables -I INPUT -s " + ip + " -p tcp --dport " + port + " -j DROP";
	}

	/**
	 * Takes the "ip:port" text of a BLOCK line and returns the command that deletes the rule
	 * blockIpRule made for it.
	 */
	public static String removeBlockIpRule(String ipAndPort) {
		String[] ipArray = ipAndPort.split(":");
		return blockIpRule(ipArray[0], ipArray[1]).replace(" -I ", " -D ");
	}
}
