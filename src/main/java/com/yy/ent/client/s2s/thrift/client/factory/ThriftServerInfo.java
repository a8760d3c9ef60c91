/*
 * Holds one server address as a host and a port, with value equality so that equal addresses match
 * in sets and maps.
 */
package com.yy.ent.client.s2s.thrift.client.factory;

import java.util.Objects;

/**
 * One meta server address, parsed from "host:port".
 */
public class ThriftServerInfo {

    private final String host;
    private final int port;

    public ThriftServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ThriftServerInfo of(String hostPort) {
        // The whole string is trimmed before it is split on colons, so " a:1 " gives host a and
        // port 1. A string without a colon throws ArrayIndexOutOfBoundsException, and a
        // non-numeric port throws NumberFormatException.
        String[] hp = hostPort.trim().split(":");
        return new ThriftServerInfo(hp[0], Integer.parseInt(hp[1]));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ThriftServerInfo that = (ThriftServerInfo) o;
        return port == that.port && Objects.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return "ThriftServerInfo{" + host + ":" + port + '}';
    }
}
