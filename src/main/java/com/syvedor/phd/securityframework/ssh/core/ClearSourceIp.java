/*
 * Declares an empty class with no fields or methods.
 */
package com.syvedor.phd.securityframework.ssh.core;

public class ClearSourceIp {
}
