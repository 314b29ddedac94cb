package com.syvedor.phd.securityframework.ssh.core;

import static org.junit.Assert.assertEquals;

import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NewFireWallTest {

	private static MongoServer server;

	@BeforeClass
	public static void startMongo() {
		server = new MongoServer(new MemoryBackend());
		server.bind("localhost", 27017);
	}

	@AfterClass
	public static void stopMongo() {
		server.shutdownNow();
	}

	@Test
	public void registersAValidAddressOnce() {
		NewFireWall.main(new String[] { "firewallIp=127.0.0.1" });
		NewFireWall.main(new String[] { "firewallIp=127.0.0.1" });
		NewFireWall.main(new String[] { "firewallIp=999.1.1.1" });

		DBCollection firewalls = new MongoDBMaster().getCollection(MongoDBMaster.FIREWALL_COLLECTION);
		assertEquals(1, firewalls.count());
		BasicDBObject stored = (BasicDBObject) firewalls.findOne();
		assertEquals("127.0.0.1", stored.get("ipAddress"));
		assertEquals("Firewall", stored.get("type"));
		assertEquals(8083, stored.get("portNumber"));
	}
}
