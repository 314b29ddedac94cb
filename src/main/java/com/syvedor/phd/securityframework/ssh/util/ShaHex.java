package com.syvedor.phd.securityframework.ssh.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class ShaHex {

	/**
	 * SHA-256 digest of the text, in lower-case hex. It is the duplicate key of a stored log line.
	 */
	public static String makeSHAHash(String text) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
