/*
 * Single-connection echo server. It listens on a fixed port, accepts one client, and writes each
 * received line back to that client and to standard output. When the client closes its side, all
 * resources are closed and the program ends.
 */
package com.syvedor.phd.securityframework.ssh.test.echoserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoServer {
    public static void main(String[] args) throws IOException {
        
        if (args.length != 1) {
            System.err.println("Usage: java EchoServer <port number>");
        }
        
        int portNumber = 8083;
        
        // accept blocks until a client connects; it sits in the resource list, so only one
        // connection is ever served.
        try(ServerSocket serverSocket = new ServerSocket(portNumber);Socket clientSocket = serverSocket.accept();
	        PrintWriter out =
	            new PrintWriter(clientSocket.getOutputStream(), true);
	        BufferedReader in = new BufferedReader(
	            new InputStreamReader(clientSocket.getInputStream()));){
	        
	        String inputLine;
	        // readLine returns null once the client closes its output, which ends the echo loop.
	        while ((inputLine = in.readLine()) != null) {
	            System.out.println (inputLine);
	            out.println(inputLine);
	        }
	        
        } catch (IOException e) {
            // A failure to bind the port and a failure during the connection are both reported
            // here, on standard output.
            System.out.println("Exception caught when trying to listen on port "
                + portNumber + " or listening for a connection");
            System.out.println(e.getMessage());
        }
    }
}
