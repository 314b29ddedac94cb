/*
 * Listens on one TCP port on its own thread and turns text lines from a connected sender into
 * calls on a ClientHandler. Connections are served one at a time. The first line must match the
 * shared secret. Each later line starting with CLEAR or BLOCK passes the rest of the line,
 * trimmed, to the matching handler method, until the sender closes the stream.
 */
package com.syvedor.phd.securityframework.ssh.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ClientServer extends Thread{
	
	public static final String CLEAR = "CLEAR";
	public static final String BLOCK = "BLOCK";
	/**
	 * Shared secret, from the environment variable FIREWALL_SECRET, that the sender gives on the
	 * first line of each connection. Without it set, no command is taken.
	 */
	public static final String SECRET = System.getenv("FIREWALL_SECRET");
	
	/**
	 * Read once, when run binds the ServerSocket; the no-argument constructor leaves it at 0,
	 * which binds any free port.
	 */
	private int portNumber;
	/**
	 * May stay null; then lines after the secret are only printed, each followed by "ClientHandler
	 * is null".
	 */
	private ClientHandler clientHandler;
	
	public ClientServer(){
		super();
	}
	
	public ClientServer(int portNumber){
		super();
		this.portNumber = portNumber;
		this.clientHandler = null;
	}
	
	public ClientServer(int portNumber, ClientHandler clientHandler){
		super();
		this.portNumber = portNumber;
		this.clientHandler = clientHandler;
	}
	
	public void run(){
		// One listening socket for the agent's life: a connection that comes while another is
		// served waits for it, instead of being reset when a socket of its own is closed.
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(portNumber);
		} catch (IOException e) {
			System.out.println("Exception caught when trying to listen on port " + portNumber);
			System.out.println(e.getMessage());
			return;
		}
		while (true){
		
			try (
				Socket clientSocket = serverSocket.accept();
				PrintWriter out =
					new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(
					new InputStreamReader(clientSocket.getInputStream()));
				) {
					// The first line of a connection is treated as the secret and is never
					// dispatched as a command.
					String inputLine = in.readLine();
					// MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first
					// differing byte. An unset or empty secret rejects every connection.
					if(SECRET == null || SECRET.isEmpty() || inputLine == null || !MessageDigest.isEqual(
							SECRET.getBytes(StandardCharsets.UTF_8), inputLine.getBytes(StandardCharsets.UTF_8))){
						System.out.println("not authenticated");
						// continue leaves the try block, which closes the socket and streams
						// before the next accept.
						continue;
					}
	
					while ((inputLine = in.readLine()) != null) {
						System.out.println(inputLine);
						if(clientHandler != null){
							if(inputLine != null){
								if(inputLine.startsWith(CLEAR)){
									clientHandler.clear(inputLine.substring(CLEAR.length()).trim());
								} else if(inputLine.startsWith(BLOCK)){
									clientHandler.block(inputLine.substring(BLOCK.length()).trim());
								} else {
									System.out.println("wrong message");
								}
							} else {
								System.out.println("inputLine is null");
							}
						} else {
							System.out.println("ClientHandler is null");
						}
					}
			} catch (IOException e) {
				// An IOException from accept or reading ends only the current connection; the loop
				// then goes back to accept on the same server socket.
				System.out.println("Exception caught when trying to listen on port "
					+ portNumber + " or listening for a connection");
				System.out.println(e.getMessage());
			}
		}
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public ClientHandler getClientHandler() {
		return clientHandler;
	}

	public void setClientHandler(ClientHandler clientHandler) {
		this.clientHandler = clientHandler;
	}
	
	
}
