/*
 * Reads one length-prefixed response frame at a time from a non-blocking Thrift transport, driven
 * by selector events. The selector calls transition with a ready key. In READING_RESPONSE_SIZE it
 * collects the 4-byte prefix into sizeBuffer, decodes it into size, allocates frameBuffer and
 * switches to READING_RESPONSE_BODY, where the CallBackInvoker given at construction reads the
 * body. When a frame is done, cleanUpAndFireCallback passes frameBuffer to the current
 * NTAsyncMethodCall and reback rewinds both buffers for the next frame. Failures go to the
 * ErrorCollector with the current call and put the state back to size reading.
 */
package com.yy.ent.client.s2s.thrift.custom;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TTransportException;

public class NTAsyncMethodRead<T> {

	private static Logger log = LoggerFactory.getLogger(NTAsyncMethodRead.class);

	private static AtomicLong sequenceIdCounter = new AtomicLong(0);


	/**
	 * Transport to read from
	 */
	protected final TNonblockingTransport transport;

	/**
	 * Buffer for stream size
	 */
	private final byte[] sizeBufferArray = new byte[4];

	/**
	 * Reference to the client doing the call
	 */
	protected NTAsyncMethodCall call;

	/**
	 * Reads the body once the size is known; the constructor hands it this reader through
	 * setMethodRead.
	 */
	private CallBackInvoker invoker;

	private ErrorCollector errorCollector;

	/**
	 * Current state the state machine is in
	 */
	private State state = null;

	/**
	 * Buffer used to store stream size
	 */
	private ByteBuffer sizeBuffer;

	/**
	 * Frame buffer
	 */
	private ByteBuffer frameBuffer;

	/**
	 * Frame length decoded from the prefix; frameBuffer is allocated with exactly this capacity.
	 */
	private int size;

	protected NTAsyncMethodRead(TNonblockingTransport transport,
									  CallBackInvoker callBackInvoker, ErrorCollector errorCollector) {
		this.transport = transport;
		this.errorCollector = errorCollector;
		// Wrapping the array means bytes read through sizeBuffer land in sizeBufferArray, which
		// decodeFrameSize reads directly.
		this.sizeBuffer = ByteBuffer.wrap(sizeBufferArray);
		this.invoker = callBackInvoker;
		invoker.setMethodRead(this);

		state = State.READING_RESPONSE_SIZE;
	}

	/**
	 * Registers the transport for read readiness; transition is driven by the keys this
	 * registration produces.
	 */
	public void init(Selector selector) throws IOException {
		transport.registerSelector(selector, SelectionKey.OP_READ);
	}

	protected State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	protected ByteBuffer getFrameBuffer() {
		return frameBuffer;
	}

	public void setFrameBuffer(ByteBuffer frameBuffer) {
		this.frameBuffer = frameBuffer;
	}

	public void setCall(NTAsyncMethodCall call) {
		this.call = call;
	}

	/**
	 * Transition to next state, doing whatever work is required.
	 */
	protected void transition(SelectionKey key) {
		// Ensure key is valid
		if (!key.isValid()) {
			// An invalid key is cancelled and reported; onError also resets the state, so a later
			// key starts from a new size prefix.
			key.cancel();
			Exception e = new TTransportException("Selection key not valid!");
			onError(e);
			return;
		}

		// Transition function
		try {
			switch (state) {
			case READING_RESPONSE_SIZE:
				doReadingResponseSize();

				break;

			case READING_RESPONSE_BODY:

				invoker.doReadingResponseBody(transport, key);
				break;

			default: // this is an error, we shouldn't be in any other states
				throw new IllegalStateException("Method call in state "
						+ state
						+ " but selector called transition method. Seems like a bug...");
			}
		} catch (Exception e) {
			// Any failure in either state cancels the key and drops its attachment before
			// reporting, so this read path stops receiving events.
			key.cancel();
			key.attach(null);
			onError(e);
		}
	}

	protected void onError(Exception e) {
		errorCollector.onError(call, e);
		state = State.READING_RESPONSE_SIZE ;
	}

	public void cleanUpAndFireCallback(SelectionKey key) {
		if (call != null) {
			call.cleanUpAndFireCallback(key, getFrameBuffer());
		}
		reback(key);
		// Clearing call means a later response needs setCall before its callback can fire.
		call = null;
	}

	public void reback(SelectionKey key) {
		state = State.READING_RESPONSE_SIZE;
		// rewind sets the position to zero so sizeBuffer can take the next 4 bytes; frameBuffer
		// must already have been allocated by a size read.
		sizeBuffer.rewind();
		frameBuffer.rewind();
	}

	/**
	 * 
	 * 5.读取response size
	 * 
	 * @throws IOException
	 */
	public void doReadingResponseSize() throws IOException {
		int read = 0;
		try {
			// A non-blocking read may return anywhere from 0 to 4 bytes, so this method can run
			// several times before the prefix is complete.
			read = transport.read(sizeBuffer);
		}catch(Exception e){
			log.warn(errorCollector.getS2SServiceAsync().s2SVariable+"s2s read frame error,transport close and reset later ",e);
			transport.close();
			throw new IOException("Read call frame size failed", e);
		}

		if (read == -1) {
			log.warn(errorCollector.getS2SServiceAsync().s2SVariable+"s2s Connection closed by peer.close and reset later");
			// After closing, execution falls through to the read < 0 check, which throws so that
			// transition cancels the key.
			transport.close();

		}

		if (read < 0) {
			throw new IOException("Read call frame size failed");
		}

		if (sizeBuffer.remaining() == 0) {
			state = State.READING_RESPONSE_BODY;
			// For prefix bytes 00 00 01 00 the size is 256, so a 256-byte frameBuffer is
			// allocated.
			size = TFramedTransport.decodeFrameSize(sizeBufferArray);

			frameBuffer = ByteBuffer.allocate(size);
			
		}

	}

	public int getSize() {
		return size;
	}

	public TNonblockingTransport getTransport() {
		return transport;
	}

	public enum State {
		READING_RESPONSE_SIZE, READING_RESPONSE_BODY, ERROR
	}
}
