/*
 * Builds non-blocking Thrift transports for the async client and keeps a FailoverChecker pointed
 * at the most recent one. build must run before getNewAsyncTransport, because it creates the
 * connection factory from the env builder and creates the checker. getNewAsyncTransport asks the
 * factory for a socket and polls until the TCP connect completes or the wait budget runs out.
 * Whatever the outcome, it then resets the checker onto the new transport. The stop and close
 * methods pass straight through to the checker.
 */
package com.yy.ent.client.s2s.thrift.client;

import com.yy.ent.client.s2s.constants.S2SEnvBuilder;
import com.yy.ent.client.s2s.model.S2SVariable;
import com.yy.ent.client.s2s.thrift.client.factory.ThriftConnectionFactory;
import com.yy.ent.client.s2s.thrift.client.failover.FailoverChecker;
import com.yy.ent.client.s2s.thrift.client.registry.impl.S2SServerConfigProvider;
import com.yy.ent.client.s2s.thrift.client.validator.DefaultConnectionValidator;
import com.yy.ent.client.s2s.utilites.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.transport.TNonblockingTransport;

public class SimpleThrift{
    private static final Logger logger = LoggerFactory.getLogger(SimpleThrift.class);
    private FailoverChecker failoverChecker;
    private ThriftConnectionFactory thriftConnectionFactory;

    public SimpleThrift build(S2SEnvBuilder builder,S2SVariable s2SVariable){
        // Each part is created only while it is still null, so instances injected through the
        // setters before build are kept, and a second build call changes nothing.
        if(null == thriftConnectionFactory){
            thriftConnectionFactory = new ThriftConnectionFactory(new S2SServerConfigProvider(builder), s2SVariable, 0);
        }
        if(null == failoverChecker){
            failoverChecker = new FailoverChecker(new DefaultConnectionValidator());
        }
        return this;
    }


    public TNonblockingTransport getNewAsyncTransport() throws Exception{
        TNonblockingTransport transport = null;
        try {
            transport = this.thriftConnectionFactory.makeAsyncObject();
            logger.info("getNewAsyncTransport,waitting for tcp connect... ");
            // Sums whatever CommonUtils.sleep(200, 1000) returns for each pause; time spent inside
            // finishConnect itself is not counted.
            long waitMs = 0L;
            transport.startConnect();
            while (!transport.finishConnect()) {
                // Example: if every pause adds 1000, checks happen at 0, 1000 … 10000 without
                // throwing, and the twelfth failed check, at 11000, throws.
                if ( waitMs > 10000L) {
                    throw new Exception("wait for connect over 5s,connect fail...");
                }
                waitMs += CommonUtils.sleep(200, 1000);
            }
            logger.info("getNewAsyncTransport,tcp connect on... ");
            return transport;
        } catch (Exception ex) {
            logger.error("getNewAsyncTransport, exception:{}", ex.getMessage(), ex);
            throw ex;
        }finally {
            // 重置failoverChecker
            this.failoverChecker.stopCheckingAndCloseTransport();
            this.failoverChecker.startChecking(transport);
        }
    }

    public void stopCheckingAndCloseTransport(){
        this.failoverChecker.stopCheckingAndCloseTransport();
    }

    public void closeTransport(){
        this.failoverChecker.closeTransport();
    }

    /**
     * Takes effect over the default only if called before build, since build creates a checker
     * only when this field is null.
     */
    public SimpleThrift setFailoverChecker(FailoverChecker failoverChecker) {
        this.failoverChecker = failoverChecker;
        return this;
    }

    public SimpleThrift setThriftConnectionFactory(ThriftConnectionFactory thriftConnectionFactory) {
        this.thriftConnectionFactory = thriftConnectionFactory;
        return this;
    }
}
