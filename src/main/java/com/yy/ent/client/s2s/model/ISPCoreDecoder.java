/*
 * Reads the set of type keys carried in a TMeta's BSON payload, through one shared stateless
 * instance. getISP returns an empty set for null or empty data, or for a meta type other than
 * 4096. Otherwise it decodes the bytes with S2SCoreDecoder and returns the keys of its iplist map.
 */
package com.yy.ent.client.s2s.model;

import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Isp core decoder.
 */
public class ISPCoreDecoder {
    private static final Logger logger = LoggerFactory.getLogger(ISPCoreDecoder.class);

    private static ISPCoreDecoder instance = new ISPCoreDecoder();

    private ISPCoreDecoder() {

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static ISPCoreDecoder getInstance() {
        return instance;
    }

    /**
     * Gets isp.
     *
     * @param meta the meta
     * @return the isp
     */
    public Set<Integer> getISP(TMeta meta) {
        if (null == meta || ArrayUtils.isEmpty(meta.getData())) {
            return new HashSet<Integer>();
        }

        if (meta.getType() != 4096) {
            return new HashSet<Integer>();
        }

        try {
            S2SCoreDecoder handle = new S2SCoreDecoder().decoder(meta.getData());
            Map<Integer, Long> ipMap = handle.getIpList();
            if (ipMap.isEmpty()) {
                return new HashSet<Integer>();
            }

            // Each key is the upper 32 bits of one iplist entry, so entries sharing a type
            // collapse into one key.
            return ipMap.keySet();
        } catch (Exception e) {
            // Invalid BSON arrives here as S2SCoreRuntimeException from the decoder and is logged
            // rather than propagated.
            logger.error(e.getMessage(), e);
            return new HashSet<Integer>();
        }
    }
}
