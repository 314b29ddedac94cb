/*
 * Handles each line that a commons-io Tailer reads. Lines containing "Test rule" or blank lines
 * are dropped. A line whose SHA hash already appears as a checksum in the logs collection is
 * skipped. A new line is parsed into a LogLine and stored. A matched line also updates the
 * correlation record for its source IP and protocol. If the coefficient falls below ERROR_LIMIT,
 * every stored firewall is sent the line's message. The Mongo connection, the line count and
 * lastFullDate are static and shared by all listeners.
 */
package com.syvedor.phd.securityframework.ssh.tailf;

import com.syvedor.phd.securityframework.ssh.bean.Coefficient;
import com.syvedor.phd.securityframework.ssh.bean.LogLine;
import com.syvedor.phd.securityframework.ssh.bean.firewall.Firewall;
import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.syvedor.phd.securityframework.ssh.sender.ClientSender;
import com.syvedor.phd.securityframework.ssh.util.ShaHex;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.io.input.TailerListenerAdapter;

public class CustomListener extends TailerListenerAdapter {
	/**
	 * Counts every line handed to any listener, including skipped ones.
	 */
	private static int count = 0;
	/**
	 * Created by the first listener only; the server and database given to later listeners are
	 * ignored.
	 */
	private static MongoDBMaster mongo;
	private static Date lastFullDate;
	private String protocolList;
	
	public CustomListener(Hashtable<String, String> properties) {
		this(properties.get("mongoServer"), properties.get("database"), properties.get("protocol"));
	}
	
	public CustomListener(String mongoServer, String database, String protocolList) {
		this.protocolList = protocolList;
		if(mongo == null){
			mongo = new MongoDBMaster(mongoServer, database);
			// Takes one logs document after a descending sort on the given key and keeps its
			// fullDate; an empty collection leaves lastFullDate null.
			DBCursor cursor = mongo.getCollection(MongoDBMaster.LOG_COLLECTION).find().sort(new BasicDBObject("created ", -1)).limit(1);
			if(cursor.hasNext()){
				DBObject obj = cursor.next();
				lastFullDate = (Date) obj.get("fullDate");
			}
		}
		
	}	
	
	@Override
	public void handle(String line) {
		long startTime = System.currentTimeMillis();
		System.out.println("++ starting at  = " + startTime);
		try {
			count++;
			if (line.contains("Test rule")){ return;}
			if(line == null || "".equals(line.trim())){ return; }
			BasicDBObject checkExistence = null;
			try {
				// If the hash algorithm is unavailable, checkExistence stays null and the line is
				// handled as new.
				checkExistence = mongo.findOneByChecksum(ShaHex.makeSHAHash(line));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			if (checkExistence == null) {
				// One lock for all listeners, as they share the static connection and the
				// correlation records: each read, update and replace runs alone.
				synchronized (CustomListener.class) {
					System.out.println(" line => " + line);
						LogLine logLine = new LogLine(line, protocolList);
						mongo.getCollection(MongoDBMaster.LOG_COLLECTION).insert(logLine.toMongoDBObject());
						
						// A line flagged as no match is stored in logs only, with no correlation
						// update and no firewall message.
						if(!logLine.isNoMatch()){							
							System.out.println(logLine.getSourceIp());															
							Coefficient coefficient = new Coefficient(logLine.getSourceIp(), logLine.getProtocol(), logLine.getPort());
							// The coefficient gets the stored connection first and the new line
							// second; its final value picks the branch below.
							coefficient.hidrate(mongo);
							coefficient.process(logLine);
							BasicDBObject newDocument = coefficient.toMongoDBObject();
							BasicDBObject searchQuery = new BasicDBObject().append("sourceIP", logLine.getSourceIp()).append("protocol", logLine.getProtocol());							
							// Upsert keyed on sourceIP and protocol, as hidrate reads it: creates the
							// correlation document if absent, otherwise sets the new coefficient fields.
							mongo.getCollection(MongoDBMaster.CORRELATION_COLLECTION).update(searchQuery, newDocument, true, false);							
							// The second update appends the log document to the logs array only
							// when an equal element is not already present; upsert also creates
							// the record if needed.
							BasicDBObject custMod=new BasicDBObject();
							custMod.put("$addToSet",new BasicDBObject("logs",logLine.toMongoDBObject()));							
							mongo.getCollection(MongoDBMaster.CORRELATION_COLLECTION).update(searchQuery, custMod, true, false);
							
							// The three branches cover every value: below ERROR_LIMIT sends a
							// message, from ERROR_LIMIT up to NO_ACTION_LIMIT only warns, and
							// NO_ACTION_LIMIT or above only reports.
							if(coefficient.getCoefficient() < Coefficient.ERROR_LIMIT){
								String message =  logLine.generateMessage();
								sendMessage(mongo, message);
								System.out.println("DANGER with " + coefficient.getSourceIp());
								System.out.println("IP " + coefficient.getSourceIp() + " is a faggot BruteForceAttack!");
							} else if(coefficient.getCoefficient() >= Coefficient.ERROR_LIMIT && coefficient.getCoefficient() < Coefficient.NO_ACTION_LIMIT){
								System.out.println("Warning but no action with " + coefficient.getSourceIp());
								System.out.println("IP " + coefficient.getSourceIp() + " is an acquaintance!");
							} else if(coefficient.getCoefficient() >= Coefficient.NO_ACTION_LIMIT){
								System.out.println("Everything OK with " + coefficient.getSourceIp());
								System.out.println("IP " + coefficient.getSourceIp() + " is brother!");
							}
						}
						System.out.println(logLine);
				}
			} else {
				// Repeated lines print only on every 5000th count, for example counts 5000 and
				// 10000.
				if (count % 5000 == 0)
					System.out.println(" line " + count + "  => " + line);
			}
		} catch (Exception e) {
			// Any failure is printed and handling ends for this line; the timing below is still
			// printed.
			e.printStackTrace();
		}
		long estimatedTime = System.currentTimeMillis() - startTime;
		System.out.println("-- estimatedTime = " + estimatedTime);
	}
	
	/**
	 * Each firewall document becomes its own sender thread, and none is awaited, so this returns
	 * as soon as all the threads are started.
	 */
	public void sendMessage(MongoDBMaster mongo, String message){
		DBCursor cursor = mongo.getCollection(MongoDBMaster.FIREWALL_COLLECTION).find();
		while(cursor.hasNext()) {
			BasicDBObject fw = (BasicDBObject) cursor.next();
			Firewall firewall = new Firewall(fw);
			ClientSender sender = new ClientSender(firewall, message);
			sender.start();
			System.out.println(firewall);
		}
	}
	
}
