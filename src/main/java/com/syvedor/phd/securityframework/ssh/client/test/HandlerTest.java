/*
 * Handles CLEAR and BLOCK commands from a ClientServer by running iptables commands through
 * Tools.executeCommand, reporting each step to standard output and a logger. The logger and its
 * file handler are static and are set up only by the first instance. The static list of blocked
 * addresses is replaced by every constructor call. block records an address before querying
 * iptables, so a repeated BLOCK of that address runs no command. clear removes an address from the
 * list and runs the removal rule whether or not it was listed.
 */
package com.syvedor.phd.securityframework.ssh.client.test;

import com.syvedor.phd.securityframework.ssh.client.ClientHandler;
import com.syvedor.phd.securityframework.ssh.client.ClientServer;
import com.syvedor.phd.securityframework.ssh.util.IpTables;
import com.syvedor.phd.securityframework.ssh.util.Tools;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class HandlerTest implements ClientHandler {

	private static Logger logger;
	private static FileHandler fh;
	private static LinkedList<String> blockedIps;

	/**
	 * Starts the firewall agent on port 8083, where ClientSender sends BLOCK lines.
	 */
	public static void main(String[] args) {
		new ClientServer(8083, new HandlerTest()).start();
	}

	public HandlerTest(){
		blockedIps = new LinkedList<String>();
		if(null==logger){
			// getLogger runs before the try, so if the log file cannot be opened the logger still
			// exists and messages are still logged without the file.
			logger = Logger.getLogger("MyLog"); 
			try { 
				// This block configure the logger with handler and formatter  
				fh = new FileHandler("MyLogFile.log"); 
				logger.addHandler(fh);
				SimpleFormatter formatter = new SimpleFormatter();  
				fh.setFormatter(formatter);  
				// the following statement is used to log any messages  
				logger.info("Starting log!!!");  
			} catch (SecurityException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			} 
		}
	}
	
	@Override
	public void clear(String ip) {
		printOutAndLog(ip);
		if(!isSafeAddress(ip)){
			printOutAndLog("rejected address " + ip);
			return;
		}
		blockedIps.remove(ip);
		String ipTableRule = IpTables.removeBlockIpRule(ip);
		printOutAndLog(ipTableRule);
		String output = Tools.executeCommand(ipTableRule);
		printOutAndLog(output);
	}

	@Override
	public void block(String ip) {
		printOutAndLog("-------- start " + ip);
		if(!isSafeAddress(ip)){
			printOutAndLog("rejected address " + ip);
			printOutAndLog("-------- end");
			return;
		}
		if(!blockedIps.contains(ip)){
			String[] ipArray = ip.split(":");
			blockedIps.add(ip);
			String output = Tools.executeCommand("iptables -n --list | grep "+ip);
			printOutAndLog("iptables -n --list | grep "+ip+"  ==>  "+output);
			
			// Any grep output is taken to mean a matching rule already exists, so no new rule is
			// added.
			if("".equals(output.trim())){
				printOutAndLog("startBlock " + ip);
				String ipTableRule = IpTables.blockIpRule(ipArray[0], ipArray[1]);
				printOutAndLog("ipTableRule = " + ipTableRule);
				output = Tools.executeCommand(ipTableRule);
				printOutAndLog("output = " + output);
			}
		}
		printOutAndLog("-------- end");
	}
	
	// Addresses end up in shell commands, so only address and port characters are accepted, and the
	// rules need a port after the address
	private boolean isSafeAddress(String ip){
		return ip == null || ip.matches("[0-9A-Fa-f.:]+:[0-9]+");
	}
	
	private void printOutAndLog(String message){
		System.out.println(message);
		logger.info(message);
	}

}
