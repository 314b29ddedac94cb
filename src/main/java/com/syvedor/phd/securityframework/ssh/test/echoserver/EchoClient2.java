/*
 * One-shot client that connects to a fixed local address and port, sends the single line "Hello
 * World" and prints it locally. It never reads the server's reply. The socket is closed when the
 * try block ends, and connection failures exit with status 1.
 */
package com.syvedor.phd.securityframework.ssh.test.echoserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class EchoClient2 {
    public static void main(String[] args) throws IOException {
 
        if (args.length != 2) {
            System.err.println(
                "Usage: java EchoClient <host name> <port number>");
        }
 
        String hostName = "127.0.0.1";
        // Same port that EchoServer listens on.
        int portNumber = 8083;
 
        try (
            Socket echoSocket = new Socket(hostName, portNumber);
            PrintWriter out =
                new PrintWriter(echoSocket.getOutputStream(), true);
            BufferedReader in =
                new BufferedReader(
                    new InputStreamReader(echoSocket.getInputStream()));
            BufferedReader stdIn =
                new BufferedReader(
                    new InputStreamReader(System.in))
        ) {
            String userInput = "Hello World";
            System.out.println();
                out.println(userInput);
	            // Prints the string it sent, not anything read back from the server.
	            System.out.println("echo: " + userInput);
        } catch (UnknownHostException e) {
            System.err.println("Don't know about host " + hostName);
            System.exit(1);
        } catch (IOException e) {
            System.err.println("Couldn't get I/O for the connection to " +
                hostName);
            System.exit(1);
        }
    }
}
