/*
 * Interactive line client for a local echo server. It connects to a fixed address and port, sends
 * each line typed on standard input, and prints the one-line reply before reading the next input.
 * It stops when standard input ends, and connection failures exit with status 1.
 */
package com.syvedor.phd.securityframework.ssh.test.echoserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class EchoClient {
    public static void main(String[] args) throws IOException {
 
        if (args.length != 2) {
            System.err.println(
                "Usage: java EchoClient <host name> <port number>");
        }
 
        // Fixed address and port, matching the port that EchoServer listens on.
        String hostName = "127.0.0.1";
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
            String userInput;
            // Each round waits in in.readLine for the server's reply, so input and echo stay in
            // lockstep; a null from stdIn ends the loop.
            while ((userInput = stdIn.readLine()) != null) {
                out.println(userInput);
                System.out.println("echo: " + in.readLine());
            }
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
