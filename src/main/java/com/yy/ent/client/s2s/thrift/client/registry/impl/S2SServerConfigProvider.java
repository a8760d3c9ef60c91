/*
 * Supplies Thrift server addresses from the environment configuration built by S2SEnvBuilder and
 * picks one per get call in round-robin order. The builder is built once in the constructor; a
 * build failure is only logged, and later list calls still read whatever config the builder holds.
 */
package com.yy.ent.client.s2s.thrift.client.registry.impl;

import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.constants.S2SEnvEnum;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftServerInfo;
import com.yy.ent.client.s2s.thrift.client.registry.Provider;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S2SServerConfigProvider implements Provider<ThriftServerInfo> {

    private static final Logger logger = LoggerFactory.getLogger(S2SServerConfigProvider.class);
    private AtomicInteger next = new AtomicInteger(0);
    private S2SEnvBuilder builder;

    public S2SServerConfigProvider(S2SEnvBuilder s2SEnvBuilder) {
        try {
            builder=s2SEnvBuilder;
            builder.build();
        } catch (Exception e) {
            logger.info("S2SEnvBuilder build error :",e);
        }
    }

    @Override
    public List<ThriftServerInfo> list() {
        // get calls this each time, so every selection works on the list the builder returns at
        // that moment.
        return  (List<ThriftServerInfo>) builder.getConfig(S2SEnvEnum.META_SERVER_INFO);
    }

    @Override
    public ThriftServerInfo get() {
        List<ThriftServerInfo> thriftServerInfos = list();
        // Masking the sign bit keeps the index non-negative after the counter wraps, since
        // Integer.MIN_VALUE & MAX_VALUE is 0. With three servers, calls 0, 1, 2, 3 pick indexes 0,
        // 1, 2, 0; an empty list makes the modulo throw ArithmeticException.
        int hash = next.getAndIncrement() & Integer.MAX_VALUE;
        ThriftServerInfo selected = thriftServerInfos.get(hash % thriftServerInfos.size());
        logger.info("get, thriftServerInfo: {}", selected);
        return selected;
    }

}
