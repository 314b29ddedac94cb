package com.syvedor.phd.securityframework.ssh.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Tools {

	/**
	 * Runs the command through "sh -c", so pipes work, and returns what it printed on standard
	 * output and standard error. Returns an empty text rather than null when it cannot run.
	 */
	public static String executeCommand(String command) {
		try {
			Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor();
			return output;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return "";
	}

	/**
	 * True only for a dotted IPv4 address of four parts, each 0 to 255.
	 */
	public static boolean validate(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])");
	}
}
