/*
 * Keeps a trust score between 0 and 100 for one source IP, protocol and port. hidrate loads it
 * from MongoDB, process moves it for each analyzed log line, and toMongoDBObject writes it back as
 * a $set update. Call hidrate before process: the update sets every counter, so an object that
 * skipped loading would replace the stored counts with ones counted from the default of 60.
 */
package com.syvedor.phd.securityframework.ssh.bean;

import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.mongodb.BasicDBObject;

public class Coefficient {
	/**
	 * Starting score for a source with no stored record; five true matches take it from 60 to 85.
	 */
	public static final int DEFAULT_COEFFICIENT = 60;
	public static final String DEFAULT_PROTOCOL = "ssh";
	public static final String DEFAULT_PORT = "22";
	public static final int TRUE_STEP = 5;
	public static final int FALSE_STEP = -10;
	public static final int ERROR_LIMIT = 30;
	public static final int NO_ACTION_LIMIT = 60;

	public static final String SOURCE_IP = "sourceIP";
	public static final String PROTOCOL = "protocol";
	public static final String PORT = "port";
	public static final String TRUE_MATCH = "trueMatch";
	public static final String FALSE_MATCH = "falseMatch";
	public static final String COEFFICIENT = "coefficient";

	private int trueMatch = 0;
	private int falseMatch = 0;
	private int coefficient = DEFAULT_COEFFICIENT;
	private String sourceIp;
	private String protocol;
	private String port;

	public Coefficient(String sourceIp) {
		this(sourceIp, DEFAULT_PROTOCOL, DEFAULT_PORT);
	}

	public Coefficient(String sourceIp, String protocol, String port) {
		this.sourceIp = sourceIp;
		this.protocol = protocol;
		this.port = port;
	}

	/**
	 * Looks the record up by source IP and protocol only, so the port is never read back, and the
	 * defaults stay when nothing is found. A found record must hold all three counters as
	 * integers, since each is cast and unboxed.
	 */
	public void hidrate(MongoDBMaster mongo) {
		BasicDBObject counter = mongo.findOneBySourceIpAndProtocol(getSourceIp(), getProtocol());
		if (counter != null) {
			this.trueMatch = (Integer) counter.get(TRUE_MATCH);
			this.falseMatch = (Integer) counter.get(FALSE_MATCH);
			this.coefficient = (Integer) counter.get(COEFFICIENT);
		}
	}

	/**
	 * A line that is neither a true nor a false match leaves the counters unchanged but still
	 * passes through the clamp below.
	 */
	public void process(LogLine logLine) {
		if (logLine.isTrueMatch()) {
			this.trueMatch++;
			this.coefficient = this.coefficient + TRUE_STEP;
		} else if (logLine.isFalseMatch()) {
			this.falseMatch++;
			this.coefficient = this.coefficient + FALSE_STEP;
		}

		// From 5, a false match gives -5, which is stored as 0; from 95, two true matches reach
		// 105, which stops at 100.
		if (this.coefficient < 0) {
			this.coefficient = 0;
		} else if (this.coefficient > 100) {
			this.coefficient = 100;
		}
	}

	@Override
	public String toString() {
		String toString = "";

		toString += "Source Ip " + this.getSourceIp() + " | ";
		toString += "Protocol " + this.getProtocol() + " | ";
		toString += "Port " + this.getPort() + " | ";
		toString += "True Match " + this.getTrueMatch() + " | ";
		toString += "False Match " + this.getFalseMatch() + " | ";
		toString += "Coefficient " + this.getCoefficient() + " | ";

		return toString;
	}

	public BasicDBObject toMongoDBObject() {
		BasicDBObject newDocument = new BasicDBObject();
		BasicDBObject updateDocument = new BasicDBObject();
		updateDocument.append(SOURCE_IP, this.getSourceIp());
		updateDocument.append(PROTOCOL, this.getProtocol());
		updateDocument.append(PORT, this.getPort());
		updateDocument.append(TRUE_MATCH, this.getTrueMatch());
		updateDocument.append(FALSE_MATCH, this.getFalseMatch());
		updateDocument.append(COEFFICIENT, this.getCoefficient());

		// Wrapping the fields in $set lets the document serve as a MongoDB update that overwrites
		// only these fields instead of replacing the record.
		newDocument.append("$set", updateDocument);

		return newDocument;
	}

	public int getTrueMatch() {
		return trueMatch;
	}

	public int getFalseMatch() {
		return falseMatch;
	}

	public int getCoefficient() {
		return coefficient;
	}

	public String getSourceIp() {
		return sourceIp;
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
}
