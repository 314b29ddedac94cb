/*
 * Parses a pure-ftpd syslog line into the fields of a LogLine, then classifies its message as a
 * successful login, a failed login or no match. process must run before analyze: it fills the
 * message and marks every line as no match. analyze changes that state only when it finds a known
 * phrase.
 */
package com.syvedor.phd.securityframework.ssh.bean.protocol;

import com.syvedor.phd.securityframework.ssh.bean.LogLine;
import com.syvedor.phd.securityframework.ssh.bean.protocol.base.ProtocolAbstract;
import com.syvedor.phd.securityframework.ssh.bean.protocol.base.ProtocolInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * 
 * Parses and analyzes pure-ftpd lines from SYSLOG.
 * 
 */
public class FTP extends ProtocolAbstract implements ProtocolInterface {

	public static final String NAME = "ftp";
	public static final String PORT = "21";

	private static final Logger LOGGER = Logger.getLogger(FTP.class.getName());

	@Override
	public void process(LogLine logLine) {
		// Splitting on colon plus space keeps times such as 10:15:03 whole inside the header,
		// which is element 0.
		String[] result = logLine.getLine().split(": ");

		if (result.length >= 2) {

			String[] headerFields = result[0].trim().replaceAll(" +", " ").split("\\s");
			System.out.println("result[0].split(s); => " + Arrays.toString(headerFields));

			// With fewer than eight header fields the date, server and other header values stay
			// unset, but the message is still extracted.
			if (headerFields.length >= 8) {
				logLine.setMonth(headerFields[0]);
				logLine.setDay(headerFields[1]);
				logLine.setTime(headerFields[2]);

				// The syslog header has no year, so the current one is assumed; a late-December
				// line read in January gets the new year.
				int year = Calendar.getInstance().get(Calendar.YEAR);

				String fullDateString = logLine.getMonth() + " " + logLine.getDay() + ", " + year + " "
						+ logLine.getTime();

				// Syslog month names are English. On failure the full date stays unset and the
				// other fields are still filled.
				DateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
				try {
					Date fullDate = df.parse(fullDateString);
					logLine.setFullDate(fullDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				logLine.setServer(headerFields[3]);
				// Drops an ip-dst: or ip-src: prefix so that only the address is stored.
				logLine.setDestinationIp(headerFields[4].replaceAll("ip-dst:", "").replaceAll("ip-src:", ""));
				logLine.setNumber(headerFields[5]);
				logLine.setLogLevel(headerFields[6]);
				logLine.setService(headerFields[7]);
				logLine.setProtocol(FTP.NAME);
				logLine.setPort(FTP.PORT);
			}

			// Puts back the separator that the split removed inside the message, so the line "h:
			// a: b" yields the message "a: b".
			String message = "";
			for (int i = 1; i < result.length; i++) {
				message += result[i];
				System.out.println("message += result[i];  => " + message);
				if (i >= 1 && i != (result.length - 1)) {
					message += ": ";
				}
			}

			System.out.println("message => |" + message + "|");
			logLine.setMessage(message.trim());
			// Every processed line starts as no match; analyze switches it to true or false only
			// when it recognizes the message.
			logLine.setTrueMatch(false);
			logLine.setFalseMatch(false);
			logLine.setNoMatch(true);

			System.out.println("message => " + logLine.getMessage());
		}
	}

	/**
	 * Branches are tested in order and the first hit wins, so a message containing both a success
	 * phrase and a failure phrase counts as a true match. Each branch takes the user from a fixed
	 * whitespace token with colons removed. It takes the source IP from token 1, between that
	 * token's first '(' and first '['. A message without enough tokens or without those characters
	 * makes the indexing or substring throw.
	 */
	@Override
	public void analyze(LogLine logLine) {
		// TRUE ANALYSE
		if (logLine.getMessage().trim().endsWith("Login successful.")
				|| logLine.getMessage().contains("Login successful.")) {
			logLine.setTrueMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");

			LOGGER.info("submessage => " + Arrays.toString(submessage));

			logLine.setUser(submessage[4].replace(":", ""));
			logLine.setSourceIp(submessage[1].substring(submessage[1].indexOf("(") + 1, submessage[1].indexOf("[")));

			LOGGER.info("user => " + logLine.getUser() + " and sourceIp => " + logLine.getSourceIp());
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
		// FALSE ANALYSE MORE INSECURE
		else if (logLine.getMessage().trim().endsWith("root login attempted.")
				|| logLine.getMessage().contains("SECURITY VIOLATION")) {
			logLine.setFalseMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");

			LOGGER.info("submessage => " + Arrays.toString(submessage));

			// In this branch the user name sits one token further along, at index 5.
			logLine.setUser(submessage[5].replace(":", ""));
			logLine.setSourceIp(submessage[1].substring(submessage[1].indexOf("(") + 1, submessage[1].indexOf("[")));

			LOGGER.info("user => " + logLine.getUser() + " and sourceIp => " + logLine.getSourceIp());
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
		// FALSE ANALYSE MORE INSECURE
		else if (logLine.getMessage().contains("no such user found from")) {
			logLine.setFalseMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");

			LOGGER.info("submessage => " + Arrays.toString(submessage));

			logLine.setUser(submessage[4].replace(":", ""));
			logLine.setSourceIp(submessage[1].substring(submessage[1].indexOf("(") + 1, submessage[1].indexOf("[")));

			LOGGER.info("user => " + logLine.getUser() + " and sourceIp => " + logLine.getSourceIp());
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
		// FALSE ANALYSE
		else if (logLine.getMessage().trim().endsWith("Incorrect password.")
				|| logLine.getMessage().contains("Incorrect password")) {
			logLine.setFalseMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");

			LOGGER.info("submessage => " + Arrays.toString(submessage));

			logLine.setUser(submessage[4].replace(":", ""));
			logLine.setSourceIp(submessage[1].substring(submessage[1].indexOf("(") + 1, submessage[1].indexOf("[")));

			LOGGER.info("user => " + logLine.getUser() + " and sourceIp => " + logLine.getSourceIp());
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
	}
}
