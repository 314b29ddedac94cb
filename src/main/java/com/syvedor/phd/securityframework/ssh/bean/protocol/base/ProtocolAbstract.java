/*
 * Base class holding a public NAME constant and a private class logger, with no methods.
 */
package com.syvedor.phd.securityframework.ssh.bean.protocol.base;

import java.util.logging.Logger;

public class ProtocolAbstract {
	public final static String NAME                 = "";

	private final static Logger LOGGER 				= Logger.getLogger(ProtocolAbstract.class.getName());
}
