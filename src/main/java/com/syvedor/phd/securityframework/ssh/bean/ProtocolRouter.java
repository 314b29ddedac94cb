/*
 * Sends a log line to protocol handlers. Each comma-separated protocol:service entry in the line's
 * protocol list is tried in turn. When the line's text before the first ": " contains the service
 * name, an SSH or FTP handler parses the line and then classifies it. Entries are tried
 * independently, so a line whose header holds two listed service names goes through two handlers.
 */
package com.syvedor.phd.securityframework.ssh.bean;

import com.syvedor.phd.securityframework.ssh.bean.protocol.FTP;
import com.syvedor.phd.securityframework.ssh.bean.protocol.SSH;
import com.syvedor.phd.securityframework.ssh.bean.protocol.base.ProtocolInterface;

public class ProtocolRouter {

	public static void analyze(LogLine logLine) {
		System.out.println("+ START ProtocolRouter");
		for (String entry : logLine.getProtocolList().split(",")) {
			// entries look like protocol:service, e.g. ftp:pure-ftpd
			System.out.println("+ ProtocolList " + entry);
			String[] protocolService = entry.split(":");
			// protocolService[0] = protocol name, protocolService[1] = service name searched in the
			// line header
			if (protocolService.length == 2) {
				String[] resultLogLineService = logLine.getLine().split(": ");
				// resultLogLineService[0] = line header containing the service name
				if (resultLogLineService.length >= 2) {
					System.out.println("+ ProtocolList test 1 " + resultLogLineService[0]);
					System.out.println("+ ProtocolList test 1 " + protocolService[1]);
					// This is a substring test, so the service sshd matches a header ending in
					// sshd[812].
					if (resultLogLineService[0].contains(protocolService[1])) {
						System.out.println("+ ProtocolList test 2 " + protocolService[0]);
						System.out.println("+ ProtocolList test 3 " + "ftp");

						ProtocolInterface pt = null;
						if (SSH.NAME.equals(protocolService[0])) {
							pt = new SSH();
						} else if (FTP.NAME.equals(protocolService[0])) {
							pt = new FTP();
						}

						// process must run first because it sets the message that analyze reads; a
						// protocol name other than ssh or ftp leaves pt null and skips the entry.
						if (null != pt) {
							System.out.println("+ process and analyze line");
							pt.process(logLine);
							pt.analyze(logLine);
						}
					}
				}
			}
		}
		System.out.println("- END ProtocolRouter");
	}
}
