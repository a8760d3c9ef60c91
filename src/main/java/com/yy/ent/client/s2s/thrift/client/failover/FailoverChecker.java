/*
 * Periodically checks one Thrift transport and tells a listener when it is missing or no longer
 * valid, so the listener can react. startChecking stores the transport and, only when a validator
 * is set and checking is enabled, starts a single named thread that runs Checker five seconds
 * later and then one second after each run ends. Each run reads the current transport through
 * getTransport, so setTransport can swap it while checking goes on. setEnableChecker only matters
 * if called before startChecking, and without a listener a failed check is detected but nothing is
 * notified.
 */
package com.yy.ent.client.s2s.thrift.client.failover;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.yy.ent.client.s2s.core.listener.TTransportListner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.transport.TTransport;

/**
 * 用来做连接断开恢复的重试,主要用来定时的恢复连接
 *
 */
public  class  FailoverChecker{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private ConnectionValidator connectionValidator;
	private ScheduledExecutorService checkExecutor;
	private TTransport transport;
	private TTransportListner tTransportListner;
	private boolean enableChecker = true;

	public FailoverChecker(ConnectionValidator connectionValidator) {
		this.connectionValidator = connectionValidator;
	}

	public void startChecking(TTransport transport) {
		this.transport = transport;
		if (connectionValidator != null&&enableChecker) {
			ThreadFactory bossThreadFactory = new ThreadFactoryBuilder().setNameFormat("Fail Checking Worker").build();
			checkExecutor = Executors.newSingleThreadScheduledExecutor(bossThreadFactory);
			// Fixed delay rather than fixed rate: a slow validation or onClose pushes the next run
			// back instead of letting runs pile up.
			checkExecutor.scheduleWithFixedDelay(new Checker(), 5, 1, TimeUnit.SECONDS);
		}
	}

	public void stopCheckingAndCloseTransport() {
		if (null != checkExecutor) {
			// shutdownNow also interrupts a run in progress; the transport field is cleared only
			// when the transport was still open, so a closed one stays referenced.
			checkExecutor.shutdownNow();
			checkExecutor = null;
		}
		if(null!=transport&&transport.isOpen()){
			transport.close();
			transport = null;
		}
	}
	public void closeTransport(){
		if(null!=transport&&transport.isOpen()){
			transport.close();
			transport = null;
		}
	}

	private class Checker implements Runnable {
		@Override
		public synchronized void run() {
			try {
				TTransport tt = null;
				boolean valid=false;
				try {
					 tt = getTransport();
					if (null == tt) {
						valid=false;
					} else {
						valid = connectionValidator.isValid(tt);
					}
				} catch (Exception e) {
					 valid=false;
					logger.warn(e.getMessage(),e);
				} finally {
					// A null transport counts as a failure too, so the listener is told even when
					// no transport was ever set.
					if (null != tt) {
						if (!valid) {
							if (null != tTransportListner ) {
								logger.warn("checker, TTransport has been close!!!");
								doOnClose(tt);
							}
						}
					} else {
						 if(null!=tTransportListner ){
						logger.warn("checker, TTransport is null!!!");
						doOnClose(tt);
						 }
					}
				}
			} catch (Throwable ex) {
				logger.error("Checker,exception: {}", ex.getMessage(), ex);
			}
		}

		/**
		 * When onClose throws, or returns null or a non-Boolean so the cast or unboxing throws,
		 * the transport that failed the check is closed if the checker's current transport now
		 * validates and the failed one is still open.
		 */
		public void doOnClose(TTransport tt){
			boolean res = false;
			try {
				res = (Boolean) tTransportListner.onClose();
			} catch (Throwable e1) {
				if (!res) {
					if (null != getTransport() && connectionValidator.isValid(getTransport())) {
						if (tt.isOpen()) {
							tt.close();
						}
					}
				}
			}
		}

	}

    public FailoverChecker setEnableChecker(boolean enableChecker) {
        this.enableChecker = enableChecker;
        return this;
    }

    public ConnectionValidator getConnectionValidator() {
		return connectionValidator;
	}

	public TTransport getTransport() {
		return transport;
	}

	public void setTransport(TTransport transport) {
		this.transport = transport;
	}

	public FailoverChecker addTTransportListner(TTransportListner tTransportListner) {
		this.tTransportListner = tTransportListner;
		return this;
	}


}
