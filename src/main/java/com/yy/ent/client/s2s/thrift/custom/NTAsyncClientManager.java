/*
 * Drives non-blocking Thrift method calls on one daemon selector thread. call prepares a method on
 * the caller's thread, queues it in pendingCalls and wakes the selector; each loop pass then hands
 * ready keys to a shared NTAsyncMethodRead or to the call attached to the key, fails calls whose
 * deadline has passed, and starts queued calls by registering them with the selector. pendingCalls
 * is the only structure shared with callers; timeoutWatchSet is touched only by the selector
 * thread. initMethodRead must run before any key becomes ready, since onRead and onWrite both use
 * that reader.
 */
package com.yy.ent.client.s2s.thrift.custom;

import com.yy.ent.client.s2s.server.AbstractSessionServiceIface;
import com.yy.ent.client.s2s.service.S2SServiceAsync;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TNonblockingTransport;

public class NTAsyncClientManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(NTAsyncClientManager.class.getName());



    private static class TAsyncMethodCallTimeoutComparator implements Comparator<NTAsyncMethodCall> {
        /**
         * TreeSet treats compare returning 0 as a duplicate, so calls with equal deadlines are
         * split by sequence id: deadlines 1000 and 1000 with ids 3 and 5 give -2 and both stay in
         * the set. The set stays sorted earliest deadline first.
         */
        @Override
        public int compare(NTAsyncMethodCall left, NTAsyncMethodCall right) {
            if (left.getTimeoutTimestamp() == right.getTimeoutTimestamp()) {
                return (int) (left.getSequenceId() - right.getSequenceId());
            } else {
                return (int) (left.getTimeoutTimestamp() - right.getTimeoutTimestamp());
            }
        }
    }

    private class SelectThread extends Thread {

        private final Selector selector;
        private final TreeSet<NTAsyncMethodCall> timeoutWatchSet = new TreeSet<NTAsyncMethodCall>(new TAsyncMethodCallTimeoutComparator());
        /**
         * Volatile because finish sets it from another thread while the loop reads it.
         */
        private volatile boolean running;
        /**
         * One reader shared by every call on this manager; onWrite tells it which call the next
         * response belongs to.
         */
        private NTAsyncMethodRead read;
        /**
         * Constructor for SelectThread. Opens the selector, and makes this thread a daemon.
         *
         * @throws IOException if a problem occurs opening the selector
         */
        public SelectThread() throws IOException {
            this.selector = SelectorProvider.provider().openSelector();
            this.running = true;
            this.setName("TAsyncClientManager#SelectorThread " + this.getId());
            LOGGER.info("init selectThread thread id : "+this.getName());

            // We don't want this thread to prevent the JVM from exiting.
            this.setDaemon(true);
        }

        public void setMethodRead(NTAsyncMethodRead read) throws IOException {
            this.read=read;
        }
        public Selector getSelector(){
            return this.selector ;
        }
        /**
         * If running is set to false, the select loop will finish.
         */
        public void finish() {
            // Closing the selector wakes a blocked select, which then throws
            // ClosedSelectorException; the loop logs it, sees running false and exits.
            LOGGER.info(this.getName() + "-------> selector finish and stop now!");
            running = false;
            try {
                selector.close();
            } catch (IOException e) {
            }
        }

        /**
         * Each pass blocks in select until a key is ready, a wakeup arrives or the earliest
         * deadline comes, then processes keys, timeouts and new calls in that order. Exceptions
         * inside a pass are logged and the loop continues; only a Throwable escaping that handler
         * ends the thread.
         */
        @Override
        public void run() {
            try {
                LOGGER.info(this.getName() + " begin running");
                while (running) {
                    try {
                        try {
                            if (timeoutWatchSet.size() == 0) {
                                // We don't have anything to do except for waiting for new method calls
                                selector.select();
                            } else {
                                // Next timeout expiring
                                long nextTimeout = timeoutWatchSet.first().getTimeoutTimestamp();
                                // Time until next timeout
                                long selectTime = nextTimeout - System.currentTimeMillis();
                                // Example: earliest deadline at now plus 250 ms gives select(250);
                                // a deadline already passed uses selectNow so timeouts are handled
                                // without blocking.
                                if (selectTime > 0) {
                                    selector.select(selectTime);
                                } else {
                                    selector.selectNow();
                                }
                            }
                        } catch (IOException e) {
                            LOGGER.warn("Caught IOException in TAsyncClientManager!", e);
                        }
                        // Skips work once finish has run, since the selector may already be
                        // closed.
                        if (running) {
                            transitionMethods();
                            timeoutMethods();
                            startPendingMethods();
                        }
                    } catch (Exception exception) {
                        LOGGER.warn("Ignoring uncaught exception in SelectThread", exception);
                    }
                }
            }catch (Throwable throwable){
                 LOGGER.error(this.getName(),throwable);
            }finally {
                LOGGER.info(this.getName() + " stopped , running " + running);
            }
        }

        /**
         * Transition methods where possible
         */
        private void transitionMethods() {
            // Selected keys are not cleared by the selector, so each is removed while handled to
            // avoid handling the same readiness twice. When a key throws, its call gets the error
            // and the method returns; keys not yet reached stay in the selected set and are
            // handled on the next pass.
            try {
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (!key.isValid()) {
                        // this can happen if the method call experienced an error and the key was
                        // cancelled. this can also happen if we timeout a method call which
                        // caused the error.
                        continue;
                    }

                    // The attachment may be null, which is why the later steps check it before
                    // use.
                    NTAsyncMethodCall methodCall = (NTAsyncMethodCall) key.attachment();
                    try {
                        // A key ready both ways is read before it is written.
                        if (key.isReadable()) {
                            onRead(key);
                        }
                        if (key.isWritable()) {
                            onWrite(key, methodCall);
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Caught ClosedSelectorException in TAsyncClientManager!", e);
                        if (methodCall != null) {
                            methodCall.onError(e);
                        }
                        timeoutWatchSet.remove(methodCall);
                        return;
                    }

                    // Finished or failed calls no longer need timeout tracking.
                    if (methodCall != null && (methodCall.isFinished() || methodCall.getClient().hasError())) {
                        timeoutWatchSet.remove(methodCall);
                    }

                }
            } catch (Exception e) {
                LOGGER.warn("Caught ClosedSelectorException in TAsyncClientManager!", e);
            }
        }

        private void onWrite(SelectionKey key, NTAsyncMethodCall methodCall) {
            methodCall.transition(key);
            // After the request step, the shared reader is pointed at this call so the response it
            // later reads is delivered to it.
            read.setCall(methodCall);
        }

        private void onRead(SelectionKey key) {
            read.transition(key);
        }

        /**
         * Timeout any existing method calls.
         */
        private void timeoutMethods() {
            // Because the set is sorted by deadline, the scan stops at the first unfinished call
            // not yet due. Example: now 1000 with deadlines 900 and 1200 fails the first call with
            // a TimeoutException giving the time elapsed since its start, then breaks at the
            // second. Finished calls are also dropped while they sit ahead of that point.
            Iterator<NTAsyncMethodCall> iterator = timeoutWatchSet.iterator();
            long currentTime = System.currentTimeMillis();
            while (iterator.hasNext()) {
                NTAsyncMethodCall methodCall = iterator.next();
                if (methodCall.isFinished()) {
                    iterator.remove();
                } else if (currentTime >= methodCall.getTimeoutTimestamp()) {
                    iterator.remove();
                    String message = "Operation " + methodCall.getClass() + " timed out after " + (currentTime - methodCall.getStartTime()) + " ms.";
                    LOGGER.error(message);
                    methodCall.onError(new TimeoutException(message));
                }else {
                    break;
                }
            }
        }

        /**
         * Starts any method calls that are pending.
         */
        private void startPendingMethods() {
            // Drains every call queued since the last pass, stopping once finish has been called.
            NTAsyncMethodCall methodCall;
            while ((methodCall = pendingCalls.poll()) != null) {
                if(!running) break;
                try {
                    methodCall.start(selector);
                    NTAsyncClient client = methodCall.getClient();
                    // Only calls whose client has a timeout and no error are tracked; others are
                    // never expired by timeoutMethods.
                    if (client.hasTimeout() && !client.hasError()) {
                        timeoutWatchSet.add(methodCall);
                    }
                } catch (Exception exception) {
                    LOGGER.warn("Caught exception in TAsyncClientManager!", exception);
                    // A call that fails to start gets its error callback here and is not tracked.
                    methodCall.onError(exception);
                }
            }
        }
    }

    private final SelectThread selectThread;
    /**
     * Filled by callers of call and drained only by the selector thread.
     */
    private final ConcurrentLinkedQueue<NTAsyncMethodCall> pendingCalls = new ConcurrentLinkedQueue<NTAsyncMethodCall>();

    public NTAsyncClientManager() throws IOException {
        // The thread starts at once, so the manager can queue calls right after construction.
        this.selectThread = new SelectThread();
        selectThread.start();
    }

    public void call(NTAsyncMethodCall method) throws TException {
        // isRunning reports whether the thread is alive; a dead thread makes call throw, while a
        // live thread that finish has stopped makes call return without queuing the method.
        if(!isRunning()){
            LOGGER.info(selectThread.getName()+" throw exception SelectThread is not running");
            throw new TException("SelectThread is not running");
        }
        if(!selectThread.running){
            return ;
        }
        method.prepareMethodCall();
        pendingCalls.add(method);

        // Wake up the selector so that it starts processing our method call.
        selectThread.getSelector().wakeup();
    }

    /**
     * Stops the thread and closes the selector.
     */
    public void stop() throws IOException {
        selectThread.finish();
    }

    public boolean isRunning(){
        return selectThread.isAlive();
    }

   public void initMethodRead(AbstractSessionServiceIface iface, TNonblockingTransport transport, S2SServiceAsync s2SServiceAsync) throws IOException {
        // Builds the shared reader with a callback invoker and an error collector both tied to the
        // same S2SServiceAsync, so pushed requests, ping replies and errors all reach that one
        // service.
        selectThread.setMethodRead(new NTAsyncMethodRead(transport,new CallBackInvoker(iface,s2SServiceAsync),new ErrorCollector(s2SServiceAsync)));
   }
}
