/*
 * Fills the log collection with 1001 documents that hold only a checksum and a message, with no
 * match flags. It then runs FixLogs.main and expects every document to have gained noMatch, with
 * the flags set from the message text alone. The checksums "c0" to "c1000" are plain lookup keys,
 * not hashes.
 */
package com.syvedor.phd.securityframework.ssh.core;

import static org.junit.Assert.assertEquals;

import com.syvedor.phd.securityframework.ssh.mongodb.InProcessMongo;
import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import org.junit.ClassRule;
import org.junit.Test;

public class FixLogsTest {

	/**
	 * Starts the in-memory server on localhost:27017 before the tests and shuts it down after
	 * them.
	 */
	@ClassRule
	public static final InProcessMongo MONGO = new InProcessMongo();

	/** One more log than a page of 1000, so a second page is needed. */
	@Test
	public void fixesEveryLogWithoutFlags() {
		DBCollection logs = new MongoDBMaster().getCollection(MongoDBMaster.LOG_COLLECTION);
		String[] messages = { "Accepted password for alice from 198.51.100.2 port 50000 ssh2",
				"Failed password for root from 203.0.113.4 port 40001 ssh2",
				"Failed password for invalid user admin from 203.0.113.4 port 40002 ssh2" };
		for (int i = 0; i < 1001; i++) {
			String message = i < messages.length ? messages[i] : "Connection closed by 203.0.113.4 port " + i;
			logs.insert(new BasicDBObject("checksum", "c" + i).append("message", message));
		}

		FixLogs.main(new String[0]);

		// A count of 0 documents without noMatch shows that every document was updated, the last
		// page included.
		assertEquals(0, logs.count(new BasicDBObject("noMatch", new BasicDBObject("$exists", false))));
		assertFlags(logs, "c0", true, false, false);
		assertFlags(logs, "c1", false, true, false);
		assertFlags(logs, "c2", false, true, false);
		// c1000 is the document past the first 1000, so it proves the second page was reached.
		assertFlags(logs, "c1000", false, false, true);
	}

	private static void assertFlags(DBCollection logs, String checksum, boolean trueMatch, boolean falseMatch, boolean noMatch) {
		BasicDBObject log = (BasicDBObject) logs.findOne(new BasicDBObject("checksum", checksum));
		assertEquals(trueMatch, log.get("trueMatch"));
		assertEquals(falseMatch, log.get("falseMatch"));
		assertEquals(noMatch, log.get("noMatch"));
	}
}
