/*
 * Callback that ClientServer invokes with the trimmed address text of each CLEAR or BLOCK command.
 */
package com.syvedor.phd.securityframework.ssh.client;

public interface ClientHandler {
	public void clear(String ip); 
	
	public void block(String ip);
}
