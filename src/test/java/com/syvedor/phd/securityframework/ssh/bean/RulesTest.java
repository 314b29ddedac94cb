/*
 * Builds LogLine objects from syslog-shaped sshd and proftpd lines and checks the fields the
 * constructor's analysis fills in. It also checks how Coefficient's score moves on matched and
 * unmatched lines, and the limits the score stays within. assertMatch checks the three flags, the
 * user and the source address together.
 */
package com.syvedor.phd.securityframework.ssh.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RulesTest {

	/**
	 * Comma-separated protocol:service pairs, the same form as the default in Parameters.
	 */
	private static final String PROTOCOLS = "ssh:sshd,ftp:ftpd";
	/**
	 * Month, day, time, host, destination, number, log level and the service tag up to ": ". The
	 * message text is appended after it.
	 */
	private static final String SSHD = "Dec 16 10:02:01 host1 ip-dst:10.0.0.5 2001 info sshd[881]: ";
	/**
	 * The client address sits in the parentheses here, and the ftp cases take sourceIp from it.
	 */
	private static final String FTPD = "Dec 16 10:03:01 host1 ip-dst:10.0.0.5 3001 info proftpd[771]: host1 (203.0.113.9[203.0.113.9]) - ";

	@Test
	public void sshLines() throws Exception {
		LogLine accepted = new LogLine(SSHD + "Accepted password for alice from 198.51.100.2 port 50000 ssh2", PROTOCOLS);
		assertMatch(accepted, true, false, "alice", "198.51.100.2");
		assertEquals("ssh", accepted.getProtocol());
		assertEquals("50000", accepted.getPort());

		assertMatch(new LogLine(SSHD + "Failed password for root from 203.0.113.4 port 40001 ssh2", PROTOCOLS),
				false, true, "root", "203.0.113.4");
		assertMatch(new LogLine(SSHD + "Failed password for invalid user admin from 203.0.113.4 port 40002 ssh2", PROTOCOLS),
				false, true, "admin", "203.0.113.4");
		// A user name containing a space is expected whole, as "john doe".
		assertMatch(new LogLine(SSHD + "Failed password for invalid user john doe from 203.0.113.4 port 40003 ssh2", PROTOCOLS),
				false, true, "john doe", "203.0.113.4");

		// Syslog pads a one-digit day with a second space. The day must still come out as "6", and
		// the fields after it must stay aligned.
		LogLine oneDigitDay = new LogLine("Dec  6 10:02:01 host1 ip-dst:10.0.0.5 2001 info sshd[881]: "
				+ "Failed password for root from 203.0.113.4 port 40004 ssh2", PROTOCOLS);
		assertEquals("6", oneDigitDay.getDay());
		assertEquals("10:02:01", oneDigitDay.getTime());
		assertEquals("40004", oneDigitDay.getPort());
		// Passes toString as the failure message and checks that a full Date was built from the
		// month, day and time.
		assertNotNull(oneDigitDay.toString(), oneDigitDay.toMongoDBObject().get("fullDate"));
	}

	@Test
	public void ftpLines() {
		LogLine successful = new LogLine(FTPD + "USER bob: Login successful.", PROTOCOLS);
		assertMatch(successful, true, false, "bob", "203.0.113.9");
		assertEquals("ftp", successful.getProtocol());
		// The ftp line carries no port number, yet 21 is expected, and generateMessage uses it.
		assertEquals("21", successful.getPort());
		assertEquals("BLOCK 203.0.113.9:21", successful.generateMessage());

		assertMatch(new LogLine(FTPD + "USER bob (Login failed): Incorrect password.", PROTOCOLS),
				false, true, "bob", "203.0.113.9");
		assertMatch(new LogLine(FTPD + "USER eve: no such user found from 203.0.113.9 [203.0.113.9] to 10.0.0.5:21", PROTOCOLS),
				false, true, "eve", "203.0.113.9");
		assertMatch(new LogLine(FTPD + "SECURITY VIOLATION: root login attempted.", PROTOCOLS),
				false, true, "root", "203.0.113.9");
	}

	@Test
	public void linesNoProtocolTakes() {
		// Without the ": " after the service tag, nothing matches and no protocol is set.
		LogLine noSeparator = new LogLine("Dec 16 10:02:01 host1 sshd[881] Failed password for root", PROTOCOLS);
		assertMatch(noSeparator, false, false, null, null);
		assertNull(noSeparator.getProtocol());

		// The list names only ftp, so an sshd line finds no protocol.
		assertMatch(new LogLine(SSHD + "Failed password for root from 203.0.113.4 port 40001 ssh2", "ftp:ftpd"),
				false, false, null, null);
	}

	@Test
	public void coefficientStepsAndBounds() {
		LogLine failed = new LogLine(SSHD + "Failed password for root from 203.0.113.4 port 40001 ssh2", PROTOCOLS);
		LogLine accepted = new LogLine(SSHD + "Accepted password for root from 203.0.113.4 port 40001 ssh2", PROTOCOLS);
		LogLine other = new LogLine(SSHD + "Connection closed by 203.0.113.4 port 40001", PROTOCOLS);

		// Worked steps: after an unmatched line the score reads 60, and one failure brings it to
		// 50. Six more failures would reach -10 at 10 per step, but 0 is expected, so the score
		// stops at 0 while all seven failures are still counted. Twenty-one accepted lines raise
		// it to 100.
		Coefficient coefficient = new Coefficient("203.0.113.4");
		coefficient.process(other);
		assertEquals(60, coefficient.getCoefficient());
		coefficient.process(failed);
		assertEquals(50, coefficient.getCoefficient());
		for (int i = 0; i < 6; i++) {
			coefficient.process(failed);
		}
		assertEquals(0, coefficient.getCoefficient());
		assertEquals(7, coefficient.getFalseMatch());
		for (int i = 0; i < 21; i++) {
			coefficient.process(accepted);
		}
		assertEquals(100, coefficient.getCoefficient());
		assertEquals(21, coefficient.getTrueMatch());
	}

	/**
	 * noMatch is checked as the negation of the other two flags.
	 */
	private static void assertMatch(LogLine logLine, boolean trueMatch, boolean falseMatch, String user, String sourceIp) {
		assertEquals(trueMatch, logLine.isTrueMatch());
		assertEquals(falseMatch, logLine.isFalseMatch());
		assertEquals(!trueMatch && !falseMatch, logLine.isNoMatch());
		assertEquals(user, logLine.getUser());
		assertEquals(sourceIp, logLine.getSourceIp());
	}
}
