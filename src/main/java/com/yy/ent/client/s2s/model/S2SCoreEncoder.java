package com.yy.ent.client.s2s.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import de.undercouch.bson4jackson.BsonFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type S 2 s core encoder.
 */
public class S2SCoreEncoder {
    private static final Logger logger = LoggerFactory.getLogger(S2SCoreEncoder.class);

    ObjectMapper mapper = new ObjectMapper(new BsonFactory());
    Map bo = Maps.newHashMap();


    /**
     * Write ip list.
     *
     * @param ipList the ip list
     */
    public void writeIpList(Map<Integer, Long> ipList) {
        // A null map throws here. A null value throws when it is unboxed.
        List<Long> ips = new ArrayList<Long>(ipList.size());
        Set<Integer> keys = ipList.keySet();
        for (Integer key : keys) {
            long type = key.intValue();
            long ip = ipList.get(key);
            // Packs the type into the upper 32 bits and the ip into the lower 32. The ip must lie
            // in 0..4294967295, or its bits spill into the type half. For example, type 1 and ip 2
            // give 0x100000002.
            long high = type << 32 | ip;
            ips.add(high);
        }
        // Replaces any list written earlier under this key.
        bo.put("iplist", ips);
    }

    /**
     * Write tcp port.
     *
     * @param tcpPort the tcp port
     */
    public void writeTcpPort(int tcpPort) {
        bo.put("tcp_port", tcpPort);
    }

    /**
     * Write udp port.
     *
     * @param udpPort the udp port
     */
    public void writeUdpPort(int udpPort) {
        bo.put("udp_port", udpPort);
    }

    /**
     * Insert.
     *
     * @param key the key
     * @param val the val
     */
    public void insert(String key, Object val) {
        bo.put(key, val);
    }

    /**
     * End to byte array byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] endToByteArray() throws JsonProcessingException {

        try {
            // Serialization failure is logged and rethrown, so no empty data is sent as valid.
            return mapper.writeValueAsBytes(bo);
        } catch (JsonProcessingException e) {
            logger.error("bson data encode error", e);
            throw e;
        }
    }

    public void writeProtocol(Map<Integer, Integer> protocol) {
        List<Long> protocols = new ArrayList<Long>(protocol.size());
        Set<Integer> keys = protocol.keySet();
        for (Integer key : keys) {
            long type = key.intValue();
            long ip = protocol.get(key);
            // Same packing as writeIpList. The Integer value sign-extends, so a negative value
            // sets every upper bit. For example, -1 packs to 0xFFFFFFFFFFFFFFFF, whatever the key.
            long high = type << 32 | ip;
            protocols.add(high);
        }
        bo.put("protocol", protocols);
    }
}
