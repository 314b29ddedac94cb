/*
 * Each instance pairs one firewall with one message, and start() runs run on a new thread. The
 * thread opens a TCP socket to the firewall's address and port, writes two lines, then closes the
 * socket when the try block ends. Errors are only printed, and the caller is never told of them.
 */
package com.syvedor.phd.securityframework.ssh.sender;

import com.syvedor.phd.securityframework.ssh.bean.firewall.Firewall;
import com.syvedor.phd.securityframework.ssh.client.ClientServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Sends one line to a firewall over TCP on its own thread, so the caller does not block on
 * connecting. The shared secret goes first, on a line of its own.
 */
public class ClientSender extends Thread {
	
	private Firewall firewall;	
	private String message;
	
	public ClientSender(Firewall firewall, String message) {
		this.firewall = firewall; 
		this.message = message;
	}
	
	@Override
	public void run(){
		// With no address the thread skips connecting and only prints to stderr.
		if(firewall.getIpAddress() != null){
			// Autoflush is on, so each println is sent at once; the resources close in reverse
			// order after both lines are written.
			try (
		            Socket echoSocket = new Socket(firewall.getIpAddress(), firewall.getPortNumber());
		            PrintWriter out = new PrintWriter(echoSocket.getOutputStream(), true);
		            BufferedReader in = new BufferedReader(new InputStreamReader(echoSocket.getInputStream()));
		            BufferedReader stdIn = new BufferedReader(new InputStreamReader(System.in));
		        ) {
			        		out.println(ClientServer.SECRET);
			        		out.println(message);
			        		System.out.println("message: " + message);
		        } catch (UnknownHostException e) {
		            System.err.println("Don't know about host " + firewall.getIpAddress());
		        } catch (IOException e) {
		            System.err.println("Couldn't get I/O for the connection to " +
		            		firewall.getIpAddress());
		        }
	    } else {
	    	System.err.println("Host null :(");
	    }
	}
	
}
