/*
 * Runs NewFireWall.main twice with the same valid address and once with an invalid one. It then
 * expects exactly one firewall document, holding the address, the type "Firewall" and port 8083.
 */
package com.syvedor.phd.securityframework.ssh.core;

import static org.junit.Assert.assertEquals;

import com.syvedor.phd.securityframework.ssh.mongodb.InProcessMongo;
import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import org.junit.ClassRule;
import org.junit.Test;

public class NewFireWallTest {

	@ClassRule
	public static final InProcessMongo MONGO = new InProcessMongo();

	@Test
	public void registersAValidAddressOnce() {
		NewFireWall.main(new String[] { "firewallIp=127.0.0.1" });
		// Registering the same address again must not add a second document.
		NewFireWall.main(new String[] { "firewallIp=127.0.0.1" });
		// 999 is outside the 0 to 255 range of a dotted part, and the count of 1 shows it is not
		// stored.
		NewFireWall.main(new String[] { "firewallIp=999.1.1.1" });

		DBCollection firewalls = new MongoDBMaster().getCollection(MongoDBMaster.FIREWALL_COLLECTION);
		assertEquals(1, firewalls.count());
		BasicDBObject stored = (BasicDBObject) firewalls.findOne();
		assertEquals("127.0.0.1", stored.get("ipAddress"));
		assertEquals("Firewall", stored.get("type"));
		assertEquals(8083, stored.get("portNumber"));
	}
}
