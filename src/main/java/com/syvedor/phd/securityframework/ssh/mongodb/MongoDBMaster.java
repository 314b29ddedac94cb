/*
 * Keeps one MongoDB client and database handle in static fields, so every instance shares them.
 * Every constructor ends in the two-argument form, which connects only when the client is still
 * unset. The lookup methods build an equality query on one or two fields and return the first
 * matching document from the named collection.
 */
package com.syvedor.phd.securityframework.ssh.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class MongoDBMaster {
		
	/**
	 * Database name used by the no-argument constructor.
	 */
	public static final String DB_NAME 				= "mydb3";	
	public static final String CORRELATION_COLLECTION = "correlation";
	public static final String LOG_COLLECTION 		= "logs";
	public static final String FIREWALL_COLLECTION 	= "firewall";
	public static final String LOCALHOST				= "localhost";	
	/**
	 * Static, so the first constructor call fixes the connection for every later instance.
	 */
	private static MongoClient mongoClient;
	private static DB db; 
	
	public MongoDBMaster() {
		this(LOCALHOST, DB_NAME);
	}
	
	/**
	 * Reads the keys "mongoServer" and "database"; a missing key passes null on.
	 */
	public MongoDBMaster(Hashtable<String, String> properties){
		this(properties.get("mongoServer"), properties.get("database"));
	}
	
	public MongoDBMaster(String mongoServer, String database) {
		// client and database are shared by all instances; only the first call connects
		if (mongoClient == null) {
			try {
				List<ServerAddress> addresses = new LinkedList<>();
				// The server string is a comma-separated host list: for example, "a,b" yields two
				// ServerAddress entries and "a" yields one.
				for (String host : mongoServer.split(",")) {
					addresses.add(new ServerAddress(host));
				}
				mongoClient = new MongoClient(addresses);
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		// The handle is set once, so a later instance that names a different database still gets
		// the first one.
		if (db == null) {
			db = mongoClient.getDB(database);
		}
	}
	
	public DBCollection getCollection(String name){
		return db.getCollection(name);
	}
		
	/**
	 * Returns null when no correlation document has this sourceIP, as the driver's findOne does on
	 * no match.
	 */
	public BasicDBObject findOneBySourceIp(String sourceIp) {
		return findOneGeneric(CORRELATION_COLLECTION, "sourceIP", sourceIp);
	}
	
	public BasicDBObject findOneBySourceIpAndProtocol(String sourceIp, String protocol) {
		return findTwoGeneric(CORRELATION_COLLECTION, "sourceIP", sourceIp, "protocol", protocol);
	}
	
	public BasicDBObject findOneByFirewallIp(String firewallIp) {
		return findOneGeneric(FIREWALL_COLLECTION, "ipAddress", firewallIp);
	}
	
	public BasicDBObject findOneByChecksum(String checksum) {
		return findOneGeneric(LOG_COLLECTION, "checksum", checksum);
	}
	
	/**
	 * The query is the single pair {field: value}, so only exact equality matches.
	 */
	private BasicDBObject findOneGeneric(String collectionName, String field, String value){
		DBCollection collection = getCollection(collectionName);
		BasicDBObject whereQuery = new BasicDBObject();
		whereQuery.put(field, value);
		return (BasicDBObject) collection.findOne(whereQuery);
	}
	
	/**
	 * Both pairs go into one query object, so a document must match both fields.
	 */
	private BasicDBObject findTwoGeneric(String collectionName, String field1, String value1, String field2, String value2){
		DBCollection collection = getCollection(collectionName);
		BasicDBObject whereQuery = new BasicDBObject();
		whereQuery.put(field1, value1);
		whereQuery.put(field2, value2);		
		return (BasicDBObject) collection.findOne(whereQuery);
	}

}
