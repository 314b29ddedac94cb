/*
 * Runs the whole pipeline against an in-memory MongoDB. A ServerSocket on a free port stands in
 * for a firewall and is registered in the firewall collection. Main tails a temporary file, and
 * failed ssh lines are appended until a BLOCK arrives. A second test drives CustomListener
 * directly and checks that scores are kept separately for each source address and protocol. Both
 * tests share the database, so tailedLogs filters out the other test's address.
 */
package com.syvedor.phd.securityframework.ssh.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvedor.phd.securityframework.ssh.bean.firewall.Firewall;
import com.syvedor.phd.securityframework.ssh.bean.firewall.FirewallTypes;
import com.syvedor.phd.securityframework.ssh.mongodb.InProcessMongo;
import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.syvedor.phd.securityframework.ssh.tailf.CustomListener;
import com.syvedor.phd.securityframework.ssh.util.Parameters;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class MainTest {

	/**
	 * %d fills the last digit of the minute, so i from 1 to 9 gives the distinct times 10:01 to
	 * 10:09.
	 */
	private static final String HEADER = "Dec 16 10:0%d:01 host1 ip-dst:10.0.0.5 2001 info ";

	@ClassRule
	public static final InProcessMongo MONGO = new InProcessMongo();

	private static ServerSocket firewall;
	private static DBCollection logs;

	@BeforeClass
	public static void startFirewall() throws IOException {
		// Port 0 lets the system choose a free port. The registered Firewall sends blocks to that
		// port.
		firewall = new ServerSocket(0);
		MongoDBMaster mongo = new MongoDBMaster();
		mongo.getCollection(MongoDBMaster.FIREWALL_COLLECTION)
				.insert(new Firewall("127.0.0.1", FirewallTypes.FIREWALL, firewall.getLocalPort()).toMongoDBObject());
		logs = mongo.getCollection(MongoDBMaster.LOG_COLLECTION);
	}

	@AfterClass
	public static void stopFirewall() throws IOException {
		firewall.close();
	}

	@Test(timeout = 60000)
	public void tailedFailuresBlockTheSourceAtTheFourth() throws Exception {
		File log = File.createTempFile("auth", ".log");
		log.deleteOnExit();
		// The test appends lines after main returns, so the tailing has to go on in the
		// background.
		Main.main(new String[] { "logFilePath=" + log, "protocol=ssh:sshd,ftp:ftpd" });

		for (int i = 1; i <= 3; i++) {
			append(log, failedSsh(i));
		}
		// Waits until all three lines are stored before checking that no block was sent.
		waitForLogs(3);
		firewall.setSoTimeout(1500);
		// An accepted connection within 1.5 s fails the test; only the timeout is expected.
		try (Socket early = firewall.accept()) {
			fail("blocked at a score of 30");
		} catch (SocketTimeoutException expected) {
		}

		append(log, failedSsh(4));
		firewall.setSoTimeout(20000);
		try (Socket sent = firewall.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(sent.getInputStream()))) {
			// The secret line comes first, then the command. Port 40004 belongs to the fourth
			// line, so the block names the port of the line that tipped the score.
			assertEquals("test secret", in.readLine());
			assertEquals("BLOCK 203.0.113.4:40004", in.readLine());
		}

		// This repeats the first line exactly. The count of 5 below (four failures plus the cron
		// line) shows the repeat was not stored a second time.
		append(log, failedSsh(1));
		String cronLine = String.format(HEADER, 5) + "CRON[42]: pam_unix(cron:session): session opened for user root";
		append(log, cronLine);
		BasicDBObject cron;
		// Polls for the cron line because it was appended last.
		while ((cron = (BasicDBObject) logs.findOne(new BasicDBObject("line", cronLine))) == null) {
			Thread.sleep(100);
		}
		assertEquals(5, tailedLogs());
		// No protocol in the list matches a CRON line, so it is stored as no match.
		assertEquals(true, cron.get("noMatch"));
		assertEquals(false, cron.get("falseMatch"));
	}

	@Test
	public void theScoreIsKeptPerProtocol() {
		Hashtable<String, String> arguments = new Hashtable<String, String>();
		// Takes the defaults from Parameters: the local MongoDB and the list "ssh:sshd,ftp:ftpd".
		Parameters.checkParameters(arguments, new String[0]);
		CustomListener listener = new CustomListener(arguments);
		// Odd i gives the four ssh failures (1, 3, 5, 7) and even i the three ftp failures (2, 4,
		// 6). Each line has its own minute and port, so none repeats another.
		for (int i = 1; i <= 7; i++) {
			listener.handle(i % 2 == 1
					? String.format(HEADER, i) + "sshd[881]: Failed password for root from 192.0.2.7 port 4100" + i + " ssh2"
					: String.format(HEADER, i) + "proftpd[771]: host1 (192.0.2.7[192.0.2.7]) - USER bob (Login failed): Incorrect password.");
		}
		MongoDBMaster mongo = new MongoDBMaster();
		// Different scores for the same address show that ssh and ftp are scored separately.
		assertEquals(20, mongo.findOneBySourceIpAndProtocol("192.0.2.7", "ssh").get("coefficient"));
		assertEquals(30, mongo.findOneBySourceIpAndProtocol("192.0.2.7", "ftp").get("coefficient"));
	}

	private static String failedSsh(int i) {
		return String.format(HEADER, i) + "sshd[881]: Failed password for root from 203.0.113.4 port 4000" + i + " ssh2";
	}

	private static void append(File log, String line) throws IOException {
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write(line + "\n");
		}
	}

	private static void waitForLogs(int count) throws InterruptedException {
		while (tailedLogs() < count) {
			Thread.sleep(100);
		}
	}

	/** The logs of the tailed file, leaving out those theScoreIsKeptPerProtocol stores. */
	private static long tailedLogs() {
		return logs.count(new BasicDBObject("sourceIp", new BasicDBObject("$ne", "192.0.2.7")));
	}
}
