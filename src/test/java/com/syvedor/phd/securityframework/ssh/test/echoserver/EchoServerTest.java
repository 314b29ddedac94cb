/*
 * Starts EchoServer on port 8083 in its own thread and connects, retrying every 100 ms until the
 * server listens. It sends one BLOCK line and expects the same line back. Joining the thread at
 * the end means the server must stop after the client closes, within the 20 s timeout.
 */
package com.syvedor.phd.securityframework.ssh.test.echoserver;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;

public class EchoServerTest {

	@Test(timeout = 20000)
	public void echoesALine() throws Exception {
		Thread server = new Thread(() -> {
			try {
				// Runnable cannot throw a checked exception, so the IOException is rethrown
				// unchecked.
				EchoServer.main(new String[] { "8083" });
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket("localhost", 8083);
			} catch (IOException notYetListening) {
				Thread.sleep(100);
			}
		}
		try (Socket client = socket;
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
			out.println("BLOCK 203.0.113.4:22");
			assertEquals("BLOCK 203.0.113.4:22", in.readLine());
		}
		// Waits for the server's main to return; if it kept running, the test would hit the
		// timeout.
		server.join();
	}
}
