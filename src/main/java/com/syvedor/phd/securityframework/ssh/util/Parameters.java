package com.syvedor.phd.securityframework.ssh.util;

import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;

import java.util.Hashtable;

public class Parameters {

	/**
	 * Names the programs read, each with the default used when it is not given.
	 */
	private static final String[][] DEFAULTS = {
		{ "logFilePath", "/var/log/auth.log" },
		{ "mongoServer", MongoDBMaster.LOCALHOST },
		{ "database", MongoDBMaster.DB_NAME },
		{ "protocol", "ssh:sshd,ftp:ftpd" },
		{ "firewallIp", "" } };

	/**
	 * Fills arguments from name=value arguments. An argument of another form or name prints the
	 * usage and stops the program.
	 */
	public static void checkParameters(Hashtable<String, String> arguments, String[] args) {
		for (String[] i : DEFAULTS) {
			arguments.put(i[0], i[1]);
		}
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			if (pair.length != 2 || !arguments.containsKey(pair[0])) {
				System.err.println("Unknown argument " + arg);
				System.err.println("Usage: [logFilePath=file,...] [mongoServer=host[:port],...] [database=name] "
						+ "[protocol=protocol:service,...] [firewallIp=ip]");
				System.exit(1);
			}
			arguments.put(pair[0], pair[1]);
		}
	}
}
