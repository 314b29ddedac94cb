/*
 * Starts one tail thread per log file named in the comma-separated logFilePath argument, after
 * Parameters.checkParameters has filled the shared arguments table from the command line. Each
 * thread runs a commons-io Tailer that polls its file every 500 ms. The Tailer hands new lines to
 * its own CustomListener, built from the same table. main returns once the threads are started,
 * and they keep the process running.
 */
package com.syvedor.phd.securityframework.ssh.core;

import com.syvedor.phd.securityframework.ssh.tailf.CustomListener;
import com.syvedor.phd.securityframework.ssh.util.Parameters;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListener;

public class Main {

	private static Hashtable<String, String> arguments = new Hashtable<String, String>();

	private final static Logger LOGGER 				= Logger.getLogger(Main.class.getName());

	public static void main(String[] args) {
	
		LOGGER.info("+++ Start");
		
		Parameters.checkParameters(arguments, args);

		String[] logFiles = arguments.get("logFilePath").split(",");
		
		for (String log : logFiles){
			LOGGER.info(log);
			
			LOGGER.info("logFilePath "+ arguments.get("logFilePath"));
			LOGGER.info("mongoServer "+ arguments.get("mongoServer"));
			LOGGER.info("database "+ arguments.get("database"));
			LOGGER.info("protocol "+ arguments.get("protocol"));
			File logFile = new File(log);
	
			try {
				TailerListener listener = new CustomListener(arguments);
				Tailer tailer = new Tailer(logFile, listener, 500);
				Thread thread = new Thread(tailer);
				thread.start();
			} catch (Exception e) {
				System.out.println(e);
				LOGGER.log(Level.SEVERE, e.toString());
			}
		}
		LOGGER.info("--- Done");
	}

}
