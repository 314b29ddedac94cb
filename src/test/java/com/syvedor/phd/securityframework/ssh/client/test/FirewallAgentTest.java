package com.syvedor.phd.securityframework.ssh.client.test;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * Runs the agent as its main starts it, with stubs/iptables first on PATH (see the pom).
 */
public class FirewallAgentTest {

	private static final Path RULES = Paths.get(System.getenv("IPTABLES_RULES"));
	private static final String RULE = "INPUT -s 203.0.113.4 -p tcp --dport 22 -j DROP";

	@Test(timeout = 30000)
	public void blocksAndClearsOnlyWhatItShould() throws Exception {
		Files.deleteIfExists(RULES);
		HandlerTest.main(new String[0]);

		send("BLOCK 203.0.113.4:22");
		assertEquals(List.of(RULE), waitForRules(1));

		send("BLOCK 203.0.113.4:22", "HELLO", "BLOCK 192.0.2.9;true:22", "BLOCK 198.51.100.7", "BLOCK 198.51.100.7:22");
		assertEquals(List.of(RULE, "INPUT -s 198.51.100.7 -p tcp --dport 22 -j DROP"), waitForRules(2));

		send("CLEAR 203.0.113.4:22");
		assertEquals(List.of("INPUT -s 198.51.100.7 -p tcp --dport 22 -j DROP"), waitForRules(1));

		// A connection without the secret changes nothing; an address cleared can be blocked again.
		sendAs("wrong secret", "CLEAR 198.51.100.7:22");
		send("BLOCK 203.0.113.4:22");
		assertEquals(List.of("INPUT -s 198.51.100.7 -p tcp --dport 22 -j DROP", RULE), waitForRules(2));
	}

	private static void send(String... lines) throws InterruptedException {
		sendAs(System.getenv("FIREWALL_SECRET"), lines);
	}

	private static void sendAs(String secret, String... lines) throws InterruptedException {
		while (true) {
			try (Socket socket = new Socket("localhost", 8083);
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
				out.println(secret);
				for (String line : lines) {
					out.println(line);
				}
				return;
			} catch (IOException notListening) {
				Thread.sleep(100);
			}
		}
	}

	/** Waits until the rules file holds the given number of rules, and reads them. */
	private static List<String> waitForRules(int count) throws Exception {
		Thread.sleep(300);
		while (!Files.exists(RULES) || Files.readAllLines(RULES).size() != count) {
			Thread.sleep(100);
		}
		return Files.readAllLines(RULES);
	}
}
