package com.yy.ent.client.s2s.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.ent.client.s2s.core.exception.S2SCoreRuntimeException;

import de.undercouch.bson4jackson.BsonFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type S 2 s core decoder.
 */
public class S2SCoreDecoder {
    private static final Logger logger = LoggerFactory.getLogger(S2SCoreDecoder.class);

    private Map bo;
    ObjectMapper mapper = new ObjectMapper(new BsonFactory());

    /**
     * Decoder s 2 s core decoder.
     *
     * @param data the data
     * @return the s 2 s core decoder
     */
    public S2SCoreDecoder decoder(byte[] data) {
        try {
            // Any parse failure is logged and rethrown as S2SCoreRuntimeException, and bo keeps
            // its previous value. The other readers need this to have succeeded first, because bo
            // starts as null.
            this.bo = mapper.readValue(data, Map.class);
            return this;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new S2SCoreRuntimeException("data can not be decoded, not valid bson object!");
        }
    }

    /**
     * Gets ip list.
     *
     * @return the ip list
     */
    @SuppressWarnings("unchecked")
    public Map<Integer, Long> getIpList() {
        // Entries must decode as Long. The loop unboxes each one as Long, so an entry of another
        // numeric type fails there with ClassCastException.
        List<Long> ips = (List<Long>) bo.get("iplist");
        if (CollectionUtils.isEmpty(ips)) {
            return new HashMap<Integer, Long>();
        }

        Map<Integer, Long> map = new HashMap<Integer, Long>(ips.size());
        for (Long isp : ips) {
            long high = isp;

            // The upper 32 bits hold the type and the lower 32 bits hold the ip. For example,
            // 0x0000000100000002 gives type 1 and ip 2.
            int type = (int) ((high >> 32) & 0x00000000ffffffffL);
            int ip = (int) (high & 0x00000000ffffffffL);
            // The byte round trip reads the low 32 bits as unsigned, so ip -1 becomes 4294967295.
            // If two entries share a type, the later one replaces the earlier.
            map.put(type, ToUint4(int2byte(ip)));
        }
        return map;
    }

    /**
     * Gets tcp port.
     *
     * @return the tcp port
     */
    public int getTcpPort() {
        // An absent key gives 0. A value that is present but not an Integer throws
        // ClassCastException.
        Integer port = (Integer) bo.get("tcp_port");
        if (port != null) {
            return port.intValue();
        }
        return 0;
    }

    /**
     * Gets udp port.
     *
     * @return the udp port
     */
    public int getUdpPort() {
        Integer port = (Integer) bo.get("udp_port");
        if (port != null) {
            return port.intValue();
        }
        return 0;
    }

    /**
     * Select object.
     *
     * @param key the key
     * @return the object
     */
    public Object select(String key) {
        return bo.get(key);
    }

    /**
     * Gets bson.
     *
     * @return the bson
     */
    public Map getBson() {
        return bo;
    }

    /**
     * Little-endian: arr[0] is the lowest byte, and each byte is masked so that none is
     * sign-extended.
     */
    private static long ToUint4(byte[] arr) {
        return ((long) (arr[3] & 0xff) << 24) | ((long) (arr[2] & 0xff) << 16) | ((long) (arr[1] & 0xff) << 8)
                        | (long) (arr[0] & 0xff);
    }

    private static byte[] int2byte(int res) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }
}
