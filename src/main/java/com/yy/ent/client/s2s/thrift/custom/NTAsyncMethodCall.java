/*
 * Drives the write half of one request on a selector. prepareMethodCall serializes and frames the
 * arguments, start registers the transport for writing, and transition runs on each readiness to
 * push out the size and then the body. Completion and failure go to the owning client first and
 * then to the callback.
 */
package com.yy.ent.client.s2s.thrift.custom;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * One call on the shared connection. It only writes its frame: the reply is read by the
 * connection's NTAsyncMethodRead, which hands it back through cleanUpAndFireCallback. A oneway
 * call completes as soon as it is written.
 */
public abstract class NTAsyncMethodCall<T> {

    /**
     * Shared by every call in the JVM, so each call gets a distinct sequenceId whatever its
     * client.
     */
    private static final AtomicLong sequenceIdCounter = new AtomicLong(0);

    public enum State {
        WRITING_REQUEST_SIZE, WRITING_REQUEST_BODY, READING_RESPONSE, RESPONSE_READ, ERROR
    }

    /**
     * Null until start. It then moves from size to body to reading or finished, and can move to
     * ERROR from any step.
     */
    private State state = null;
    protected final TNonblockingTransport transport;
    private final TProtocolFactory protocolFactory;
    protected final NTAsyncClient client;
    private final AsyncMethodCallback<T> callback;
    private final boolean isOneway;
    private final long sequenceId = sequenceIdCounter.getAndIncrement();
    /**
     * Copied from the client at construction; getTimeoutTimestamp adds it to startTime, so a call
     * started at 1000 ms with a timeout of 500 expires at 1500.
     */
    private final long timeout;
    /**
     * Holds the four-byte frame length that comes before the body on a framed transport.
     */
    private final byte[] sizeBufferArray = new byte[4];
    private ByteBuffer sizeBuffer;
    private ByteBuffer frameBuffer;
    private final long startTime = System.currentTimeMillis();

    protected NTAsyncMethodCall(NTAsyncClient client, TProtocolFactory protocolFactory, TNonblockingTransport transport,
                                AsyncMethodCallback<T> callback, boolean isOneway) {
        this.transport = transport;
        this.callback = callback;
        this.protocolFactory = protocolFactory;
        this.client = client;
        this.isOneway = isOneway;
        this.timeout = client.getTimeout();
    }

    protected State getState() {
        return state;
    }

    protected boolean isFinished() {
        return state == State.RESPONSE_READ;
    }

    protected long getStartTime() {
        return startTime;
    }

    protected long getSequenceId() {
        return sequenceId;
    }

    public NTAsyncClient getClient() {
        return client;
    }

    public long getTimeoutTimestamp() {
        return timeout + startTime;
    }

    protected abstract void write_args(TProtocol protocol) throws TException;

    /**
     * Frames the arguments: size first, then the body.
     */
    protected void prepareMethodCall() throws TException {
        TMemoryBuffer memoryBuffer = new TMemoryBuffer(128);
        write_args(protocolFactory.getProtocol(memoryBuffer));
        int length = memoryBuffer.length();
        // Wrapped with the written length, because the backing array can be larger. For 37 bytes
        // of arguments the size prefix encodes 37 and the body buffer holds exactly those 37
        // bytes.
        frameBuffer = ByteBuffer.wrap(memoryBuffer.getArray(), 0, length);
        TFramedTransport.encodeFrameSize(length, sizeBufferArray);
        sizeBuffer = ByteBuffer.wrap(sizeBufferArray);
    }

    /**
     * Registers the transport for write, with this call as the key's attachment.
     */
    void start(Selector selector) throws IOException {
        SelectionKey key = transport.registerSelector(selector, SelectionKey.OP_WRITE);
        key.attach(this);
        // The state is set only after registration succeeds, so a failed register leaves it null.
        state = State.WRITING_REQUEST_SIZE;
    }

    protected ByteBuffer getFrameBuffer() {
        return frameBuffer;
    }

    /**
     * Writes the size, then the body; once written the key is set to read.
     */
    protected void transition(SelectionKey key) {
        if (!key.isValid()) {
            key.cancel();
            onError(new TTransportException("Selection key not valid!"));
            return;
        }
        try {
            if (state == State.WRITING_REQUEST_SIZE) {
                // A non-blocking write may be partial. The state advances only once the buffer is
                // drained, and the next write readiness continues from the buffer's position.
                write(sizeBuffer);
                if (sizeBuffer.remaining() == 0) {
                    state = State.WRITING_REQUEST_BODY;
                }
            } else if (state == State.WRITING_REQUEST_BODY) {
                write(frameBuffer);
                if (frameBuffer.remaining() == 0) {
                    // Read interest is set before completion so the connection's reader can take
                    // over the key.
                    key.interestOps(SelectionKey.OP_READ);
                    if (isOneway) {
                        // A oneway call finishes here with no reply frame, so frameBuffer keeps
                        // the request bytes.
                        cleanUpAndFireCallback(key, null);
                    } else {
                        state = State.READING_RESPONSE;
                    }
                }
            }
        } catch (Exception e) {
            key.cancel();
            // The key is cancelled and emptied before the error callbacks run.
            key.attach(null);
            onError(e);
        }
    }

    private void write(ByteBuffer buffer) throws IOException {
        // A negative count from the transport is treated as a failed write, and transition reports
        // it through onError.
        if (transport.write(buffer) < 0) {
            throw new IOException("Write call frame failed");
        }
    }

    /**
     * Finishes the call with its reply frame (none for a oneway call): the client is told first,
     * then the callback, whose getResult parses the frame. The key keeps read interest.
     */
    @SuppressWarnings("unchecked")
    protected void cleanUpAndFireCallback(SelectionKey key, ByteBuffer frameBuffer) {
        // The state is set first because ServiceCall.reply refuses to parse unless the call is in
        // RESPONSE_READ.
        state = State.RESPONSE_READ;
        if (frameBuffer != null) {
            this.frameBuffer = frameBuffer;
        }
        key.interestOps(SelectionKey.OP_READ);
        // The client is freed before the callback runs, so the callback can start the next call on
        // the same client without checkReady throwing.
        client.onComplete();
        callback.onComplete((T) this);
    }

    protected void onError(Exception e) {
        state = State.ERROR;
        client.onError(e);
        callback.onError(e);
    }
}
