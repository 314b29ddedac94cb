/*
 * Holds one syslog line and the fields parsed from it. The constructor stores the raw line and the
 * protocol list, then passes the object to ProtocolRouter.analyze, which fills the other fields
 * through the setters before the constructor returns. The three match flags start as no match.
 * generateMessage turns the parsed source address and port into the text sent to a firewall, and
 * toMongoDBObject turns every field into a document whose checksum is a hash of the raw line.
 */
package com.syvedor.phd.securityframework.ssh.bean;

import com.syvedor.phd.securityframework.ssh.client.ClientServer;
import com.syvedor.phd.securityframework.ssh.util.ShaHex;
import com.mongodb.BasicDBObject;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * One syslog line and what ProtocolRouter reads from it. It starts as no match.
 */
public class LogLine {
	/**
	 * Keys of the document built by toMongoDBObject: one per field, plus CHECKSUM.
	 */
	public static final String LINE = "line";
	public static final String PROTOCOL_LIST = "protocolList";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String TIME = "time";
	public static final String FULL_DATE = "fullDate";
	public static final String SERVER = "server";
	public static final String DESTINATION_IP = "destinationIp";
	public static final String NUMBER = "number";
	public static final String LOG_LEVEL = "logLevel";
	public static final String SERVICE = "service";
	public static final String PROTOCOL = "protocol";
	public static final String PORT = "port";
	public static final String MESSAGE = "message";
	public static final String USER = "user";
	public static final String SOURCE_IP = "sourceIp";
	public static final String TRUE_MATCH = "trueMatch";
	public static final String FALSE_MATCH = "falseMatch";
	public static final String NO_MATCH = "noMatch";
	/**
	 * CHECKSUM has no field of its own; its value is computed from line each time a document is
	 * built.
	 */
	public static final String CHECKSUM = "checksum";

	private String line;
	private String protocolList;
	private String month;
	private String day;
	private String time;
	private Date fullDate;
	private String server;
	private String destinationIp;
	private String number;
	private String logLevel;
	private String service;
	private String protocol;
	private String port;
	private String message;
	private String user;
	private String sourceIp;
	/**
	 * The setters don't keep these three flags consistent with each other. RulesTest expects
	 * noMatch to be true exactly when neither trueMatch nor falseMatch is set, so whoever sets one
	 * flag must also set the others.
	 */
	private boolean trueMatch = false;
	private boolean falseMatch = false;
	private boolean noMatch = true;

	/**
	 * line and protocolList have no setters, so they are fixed from here on.
	 */
	public LogLine(String line, String protocolList) {
		this.line = line;
		this.protocolList = protocolList;
		// Both fields are assigned before this call, so they are already set when analyze receives
		// the object.
		ProtocolRouter.analyze(this);
	}

	/**
	 * The line the firewall agent takes: BLOCK sourceIp:port.
	 */
	public String generateMessage() {
		return ClientServer.BLOCK + " " + this.sourceIp + ":" + this.port;
	}

	@Override
	public String toString() {
		// Leaves out month, day, time, destination ip, number, log level and the protocol list.
		// Unset fields print as "null", and a separator follows the last entry too.
		String toString = "";

		toString += "Line " + this.line + " | ";
		toString += "Full Date " + this.fullDate + " | ";
		toString += "Server " + this.server + " | ";
		toString += "Service " + this.service + " | ";
		toString += "Protocol " + this.protocol + " | ";
		toString += "Port " + this.port + " | ";
		toString += "Message " + this.message + " | ";
		toString += "User " + this.user + " | ";
		toString += "Source Ip " + this.sourceIp + " | ";
		toString += "True Match " + this.trueMatch + " | ";
		toString += "False Match " + this.falseMatch + " | ";
		toString += "No Match " + this.noMatch + " | ";

		return toString;
	}

	/**
	 * Every field is written even when it is null. The hash is taken of line, so a null line ends
	 * in a NullPointerException from getBytes.
	 */
	public BasicDBObject toMongoDBObject() throws NoSuchAlgorithmException {
		BasicDBObject document = new BasicDBObject();
		document.append(LINE, this.line);
		document.append(PROTOCOL_LIST, this.protocolList);
		document.append(MONTH, this.month);
		document.append(DAY, this.day);
		document.append(TIME, this.time);
		document.append(FULL_DATE, this.fullDate);
		document.append(SERVER, this.server);
		document.append(DESTINATION_IP, this.destinationIp);
		document.append(NUMBER, this.number);
		document.append(LOG_LEVEL, this.logLevel);
		document.append(SERVICE, this.service);
		document.append(PROTOCOL, this.protocol);
		document.append(PORT, this.port);
		document.append(MESSAGE, this.message);
		document.append(USER, this.user);
		document.append(SOURCE_IP, this.sourceIp);
		document.append(TRUE_MATCH, this.trueMatch);
		document.append(FALSE_MATCH, this.falseMatch);
		document.append(NO_MATCH, this.noMatch);
		// Only the raw line is hashed, so the same line read under two different protocol lists
		// gets the same checksum.
		document.append(CHECKSUM, ShaHex.makeSHAHash(this.line));

		return document;
	}

	public String getLine() {
		return line;
	}

	public String getProtocolList() {
		return protocolList;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFullDate(Date fullDate) {
		this.fullDate = fullDate;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setDestinationIp(String destinationIp) {
		this.destinationIp = destinationIp;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public boolean isTrueMatch() {
		return trueMatch;
	}

	public void setTrueMatch(boolean trueMatch) {
		this.trueMatch = trueMatch;
	}

	public boolean isFalseMatch() {
		return falseMatch;
	}

	public void setFalseMatch(boolean falseMatch) {
		this.falseMatch = falseMatch;
	}

	public boolean isNoMatch() {
		return noMatch;
	}

	public void setNoMatch(boolean noMatch) {
		this.noMatch = noMatch;
	}
}
