/*
 * Registers a firewall address in MongoDB from the firewallIp argument. The address must be
 * non-empty and pass Tools.validate. A document is then inserted into the firewall collection only
 * when findOneByFirewallIp finds none; otherwise "IP already exists" is printed. An address that
 * fails the check causes no insert and no message beyond the first print.
 */
package com.syvedor.phd.securityframework.ssh.core;

import com.syvedor.phd.securityframework.ssh.bean.firewall.Firewall;
import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.syvedor.phd.securityframework.ssh.util.Parameters;
import com.syvedor.phd.securityframework.ssh.util.Tools;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Hashtable;

public class NewFireWall {

	private static Hashtable<String, String> arguments = new Hashtable<String, String>();

	public static void main(String[] args) {
		Parameters.checkParameters(arguments, args);
		System.out.println("firewallIp = "+arguments.get("firewallIp"));
		if(!"".equals(arguments.get("firewallIp")) && Tools.validate(arguments.get("firewallIp"))){
			System.out.println("Valid IP " + arguments.get("firewallIp"));
			
			MongoDBMaster mongo = new MongoDBMaster(arguments);
			BasicDBObject checkExistence = mongo.findOneByFirewallIp(arguments.get("firewallIp"));

			if(checkExistence == null){
				Firewall firewall = new Firewall(arguments.get("firewallIp"));
				
				mongo.
					getCollection("firewall").
						insert(new DBObject[]{firewall.toMongoDBObject()});
			} else {
				System.out.println("IP already exists");
			}
		}
	}
}
