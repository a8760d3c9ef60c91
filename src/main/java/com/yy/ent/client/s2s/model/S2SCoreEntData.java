package com.yy.ent.client.s2s.model;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type S 2 s core ent data.
 */
public class S2SCoreEntData implements Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(S2SCoreEntData.class);

    private static final long serialVersionUID = -4420584016916007227L;

    private Map<Integer, Long> ipList = new HashMap<Integer, Long>();

    private int tcpPort;

    private int udpPort;

    private Map<String, Object> paramMap = new HashMap<String, Object>();


    /**
     * Read from byte array s 2 s core ent data.
     *
     * @param data the data
     * @return the s 2 s core ent data
     */
    public static S2SCoreEntData readFromByteArray(byte[] data) {
        // Never throws. On a decode failure the fields written so far stay, and everything else
        // keeps its default: an empty ip list, ports of 0 and an empty param map.
        S2SCoreEntData rt = new S2SCoreEntData();
        try {
            S2SCoreDecoder de = new S2SCoreDecoder().decoder(data);
            rt.writeIp(de.getIpList());
            rt.writeTcpPort(de.getTcpPort());
            rt.writeUdpPort(de.getUdpPort());
            Map m = de.getBson();
            for (Object key : m.keySet()) {
                // The three keys that already have typed fields are skipped. Every other key is
                // copied into paramMap and must be a String.
                if (key.equals("iplist") || key.equals("tcp_port") || key.equals("udp_port")) {
                    continue;
                }
                rt.put((String) key, m.get(key));
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return rt;
    }

    /**
     * Write tcp port s 2 s core ent data.
     *
     * @param port the port
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData writeTcpPort(int port) {
        tcpPort = port;
        return this;
    }

    /**
     * Write udp port s 2 s core ent data.
     *
     * @param port the port
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData writeUdpPort(int port) {
        udpPort = port;
        return this;
    }

    /**
     * Write ip s 2 s core ent data.
     *
     * @param type the type
     * @param ip   the ip
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData writeIp(int type, long ip) {
        // Writing a type that is already present replaces its ip.
        ipList.put(type, ip);
        return this;
    }

    /**
     * Write ip s 2 s core ent data.
     *
     * @param ips the ips
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData writeIp(Map<Integer, Long> ips) {
        ipList.putAll(ips);
        return this;
    }

    /**
     * Put s 2 s core ent data.
     *
     * @param key   the key
     * @param value the value
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData put(String key, Object value) {
        paramMap.put(key, value);
        return this;

    }

    /**
     * Put all s 2 s core ent data.
     *
     * @param map the map
     * @return the s 2 s core ent data
     */
    public S2SCoreEntData putAll(Map<String, Object> map) {
        paramMap.putAll(map);
        return this;

    }


    /**
     * Gets ip list.
     *
     * @return the ip list
     */
    public Map<Integer, Long> getIpList() {
        // Returns the live map, so changes made by callers change this object and its encoding.
        return ipList;
    }

    /**
     * Gets tcp port.
     *
     * @return the tcp port
     */
    public int getTcp_port() {
        return tcpPort;
    }

    /**
     * Gets udp port.
     *
     * @return the udp port
     */
    public int getUdp_port() {
        return udpPort;
    }

    /**
     * Gets param map.
     *
     * @return the param map
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * To byte array byte [ ].
     *
     * @return the byte [ ]
     * @throws JsonProcessingException the json processing exception
     */
    public byte[] toByteArray() throws JsonProcessingException {
        S2SCoreEncoder en = new S2SCoreEncoder();
        // The ip list is always written, even when it is empty.
        en.writeIpList(ipList);
        // A port of 0 is left out. Decoding gives 0 for an absent port, so 0 survives the round
        // trip.
        if (tcpPort != 0) {
            en.writeTcpPort(tcpPort);
        }
        if (udpPort != 0) {
            en.writeUdpPort(udpPort);
        }

        // Params are inserted after the typed fields. A param named "iplist", "tcp_port" or
        // "udp_port" therefore overwrites the value written above.
        for (String key : paramMap.keySet()) {
            en.insert(key, paramMap.get(key));
        }

        return en.endToByteArray();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ipList == null) ? 0 : ipList.hashCode());
        result = prime * result + ((paramMap == null) ? 0 : paramMap.hashCode());
        result = prime * result + tcpPort;
        result = prime * result + udpPort;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        S2SCoreEntData other = (S2SCoreEntData) obj;
        if (ipList == null) {
            if (other.ipList != null) return false;
        } else if (!ipList.equals(other.ipList)) return false;
        if (paramMap == null) {
            if (other.paramMap != null) return false;
        } else if (!paramMap.equals(other.paramMap)) return false;
        if (tcpPort != other.tcpPort) return false;
        if (udpPort != other.udpPort) return false;
        return true;
    }

    @Override
    public String toString() {
        return "S2SCoreEntData{" +
                "ipList=" + ipList +
                ", tcpPort=" + tcpPort +
                ", udpPort=" + udpPort +
                ", paramMap=" + paramMap +
                '}';
    }
}
