/*
 * Contract for protocol handlers that take a LogLine through both process and analyze.
 */
package com.syvedor.phd.securityframework.ssh.bean.protocol.base;

import com.syvedor.phd.securityframework.ssh.bean.LogLine;

public interface ProtocolInterface {
	public void process(final LogLine logLineObject);
	public void analyze(final LogLine logLineObject);
}
