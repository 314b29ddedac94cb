package com.syvedor.phd.securityframework.ssh.mongodb;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.junit.rules.ExternalResource;

/**
 * The MongoDB stand-in, mongo-java-server's memory backend, on localhost:27017 where
 * MongoDBMaster connects by default.
 */
public class InProcessMongo extends ExternalResource {

	private MongoServer server;

	@Override
	protected void before() {
		server = new MongoServer(new MemoryBackend());
		server.bind(MongoDBMaster.LOCALHOST, 27017);
	}

	@Override
	protected void after() {
		server.shutdownNow();
	}
}
