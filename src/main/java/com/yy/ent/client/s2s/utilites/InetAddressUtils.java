/*
 * Resolves a host name to its distinct IPv4 addresses in resolver order. When resolution fails, it
 * logs the failure and returns what it has collected.
 */
package com.yy.ent.client.s2s.utilites;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetAddressUtils {

	private final static Logger LOGGER = LoggerFactory.getLogger(InetAddressUtils.class);

	/**
	 * The host's IPv4 addresses as text; empty when it cannot be resolved.
	 */
	public static List<String> getIpListByHostName(String host) {
		List<String> ips = new ArrayList<String>();
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				// IPv6 results are dropped, and the contains check keeps only the first copy of a
				// repeated address.
				if (address instanceof Inet4Address && !ips.contains(address.getHostAddress())) {
					ips.add(address.getHostAddress());
				}
			}
		} catch (Exception ex) {
			// Any failure, such as an unknown host, is only logged, and the caller gets the list
			// as it stands.
			LOGGER.warn("getIpListByHostName, can not resolve host: {}, errInfo: {}", host, ex.getMessage());
		}
		return ips;
	}
}
