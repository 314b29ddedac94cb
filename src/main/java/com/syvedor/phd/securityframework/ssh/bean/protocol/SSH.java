/*
 * Parses an sshd syslog line into LogLine fields and classifies it by its message prefix as an
 * accepted or a failed password attempt. process splits off the header, extracts the message and
 * marks the line as no match. analyze then sets the match flags and pulls out the user, client
 * address and client port through setUserSourceIpAndPort.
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
 * Parses and analyzes sshd lines from SYSLOG, e.g.
 * 
 * Failed password for invalid user &lt;user&gt; from &lt;ip&gt; port &lt;port&gt; ssh2
 * 
 */
public class SSH extends ProtocolAbstract implements ProtocolInterface {

	public static final String NAME = "ssh";
	public static final String PORT = "22";

	private static final Logger LOGGER = Logger.getLogger(SSH.class.getName());

	@Override
	public void process(LogLine logLine) {
		String[] result = logLine.getLine().split(": ");

		if (result.length >= 2) {

			String[] headerFields = result[0].trim().replaceAll(" +", " ").split("\\s");
			System.out.println("result[0].split(s); => " + Arrays.toString(headerFields));

			if (headerFields.length >= 8) {
				logLine.setMonth(headerFields[0]);
				logLine.setDay(headerFields[1]);
				logLine.setTime(headerFields[2]);

				// The year comes from the clock because the syslog header carries none.
				int year = Calendar.getInstance().get(Calendar.YEAR);

				String fullDateString = logLine.getMonth() + " " + logLine.getDay() + ", " + year + " "
						+ logLine.getTime();

				DateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
				try {
					Date fullDate = df.parse(fullDateString);
					logLine.setFullDate(fullDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				logLine.setServer(headerFields[3]);
				logLine.setDestinationIp(headerFields[4].replaceAll("ip-dst:", "").replaceAll("ip-src:", ""));
				logLine.setNumber(headerFields[5]);
				logLine.setLogLevel(headerFields[6]);
				logLine.setService(headerFields[7]);
				logLine.setProtocol(SSH.NAME);
				// analyze replaces this port with the client port when it finds a "from <ip> port
				// <port>" tail.
				logLine.setPort(SSH.PORT);
			}

			// For the line "h: a: b" the loop builds "a: b", restoring the separator that the
			// split removed inside the message.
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
			logLine.setTrueMatch(false);
			logLine.setFalseMatch(false);
			logLine.setNoMatch(true);

			System.out.println("message => " + logLine.getMessage());
		}
	}

	/**
	 * "Failed password for invalid user" must be tested before "Failed password", because the
	 * shorter prefix also matches it. The invalid-user form puts the user at index 5 instead of 3.
	 * A message matching no prefix keeps the no-match state set by process.
	 */
	@Override
	public void analyze(LogLine logLine) {
		// TRUE ANALYSE
		if (logLine.getMessage().startsWith("Accepted password")) {
			logLine.setTrueMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");
			// Accepted password for <user> from <ip> port <port> ssh2

			System.out.println("submessage => " + Arrays.toString(submessage));
			LOGGER.info("submessage => " + Arrays.toString(submessage));

			setUserSourceIpAndPort(logLine, submessage, 3);

			System.out.println("submessage2 => " + Arrays.toString(submessage));
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
		// FALSE ANALYSE MORE INSECURE
		else if (logLine.getMessage().startsWith("Failed password for invalid user")) {
			logLine.setFalseMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");
			// Failed password for invalid user <user> from <ip>
			// port <port> ssh2

			System.out.println("submessage => " + Arrays.toString(submessage));
			LOGGER.info("submessage => " + Arrays.toString(submessage));

			setUserSourceIpAndPort(logLine, submessage, 5);

			System.out.println("submessage2 => " + Arrays.toString(submessage));
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
		// FALSE ANALYSE
		else if (logLine.getMessage().startsWith("Failed password")) {
			logLine.setFalseMatch(true);
			logLine.setNoMatch(false);

			String[] submessage = logLine.getMessage().trim().split("\\s");
			// Failed password for <user> from <ip> port <port> ssh2

			System.out.println("submessage => " + Arrays.toString(submessage));
			LOGGER.info("submessage => " + Arrays.toString(submessage));

			setUserSourceIpAndPort(logLine, submessage, 3);

			System.out.println("submessage2 => " + Arrays.toString(submessage));
			LOGGER.info("submessage2 => " + Arrays.toString(submessage));
		}
	}

	/**
	 * The user name may contain spaces, so the "from <ip> port <port>" tail
	 * written by sshd is located from the end of the message.
	 */
	private static void setUserSourceIpAndPort(LogLine logLine, String[] submessage, int userIndex) {
		for (int i = submessage.length - 4; i > userIndex; i--) {
			if ("from".equals(submessage[i]) && "port".equals(submessage[i + 2])) {
				logLine.setUser(String.join(" ", Arrays.copyOfRange(submessage, userIndex, i)));
				logLine.setSourceIp(submessage[i + 1]);
				logLine.setPort(submessage[i + 3]);
				return;
			}
		}
	}
}
