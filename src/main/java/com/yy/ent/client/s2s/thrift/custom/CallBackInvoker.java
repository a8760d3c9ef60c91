/*
 * Reads response frames from a non-blocking Thrift connection into the frame buffer owned by
 * NTAsyncMethodRead and routes each complete frame by its message header. Oneway frames are
 * requests pushed by the server and go to the session service interface; frames named ping refresh
 * ping state and sequence numbers on S2SServiceAsync; anything else completes the pending method
 * call through NTAsyncMethodRead. setMethodRead must be called before the first read, because
 * every read uses its buffer.
 */
package com.yy.ent.client.s2s.thrift.custom;

import com.yy.ent.client.s2s.server.AbstractSessionServiceIface;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.apache.thrift.transport.TNonblockingTransport;

public class CallBackInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger(CallBackInvoker.class.getName());


    AbstractSessionServiceIface iface;
    NTAsyncMethodRead methodRead;
    private S2SServiceAsync s2SServiceAsync;

    public CallBackInvoker(AbstractSessionServiceIface iface,S2SServiceAsync s2SServiceAsync) {
        this.iface = iface;
        this.s2SServiceAsync=s2SServiceAsync;
    }


    public void setMethodRead(NTAsyncMethodRead methodRead) {
        this.methodRead=methodRead;
    }
    public void doReadingResponseBody(TNonblockingTransport transport, SelectionKey key) throws Exception {
        ByteBuffer frameBuffer = methodRead.getFrameBuffer();
        // A non-blocking read takes only what is available; while bytes remain the method returns
        // with the buffer partly filled and is called again on the next readable event.
        int read = transport.read(frameBuffer);
        if (read < 0) {
            LOGGER.warn("doReadingResponseBody,Read call frame failed");
            if (read == -1) {
                LOGGER.warn("s2s Connection closed by peer.close and reset later");
                // On end of stream the transport is closed and the partly read frame is left
                // unprocessed.
                transport.close();
                return;
            }
        }
        if (frameBuffer.remaining() == 0) {
            // Decoding starts at the first byte of the backing array, which assumes the frame
            // buffer's array holds just this frame from offset zero.
            TMemoryInputTransport memoryTransport = new TMemoryInputTransport(frameBuffer.array());
            TProtocol prot = new TBinaryProtocol.Factory().getProtocol(memoryTransport);
            TMessage tMessage =prot.readMessageBegin();
            LOGGER.debug("doReadingResponseBody,tMessage is {}",tMessage);
            // a oneway message: request pushed by the server, handled locally
            if(tMessage.type==TMessageType.ONEWAY){
                iface.process(iface,prot,prot,tMessage);
                // The frame is finished through reback rather than cleanUpAndFireCallback, since
                // no pending client call owns a pushed request.
                methodRead.reback(key);
            }
            else if("ping".equals(tMessage.name)){
                pingCallBack(frameBuffer);
                methodRead.reback(key);
            }else {
                // The full buffer is handed back so the waiting call decodes its own result from
                // it before the callback fires.
                methodRead.setFrameBuffer(frameBuffer);
                methodRead.cleanUpAndFireCallback(key);
            }
        }
    }

    /**
     * A reply resets the missed-ping counter to zero. A fresh transport over the same array is
     * needed because recv_ping reads the message header itself, which the protocol in
     * doReadingResponseBody has already consumed. Every returned TLsn is passed to updateLsn; any
     * failure is only logged, so the caller still goes on to reback.
     */
    private void pingCallBack(ByteBuffer frameBuffer){
        try {
            s2SServiceAsync.s2SVariable.pingCount.set(0);
            LOGGER.debug("s2s receive ping({})", s2SServiceAsync.s2SVariable.getSessionId());
            TMemoryInputTransport memoryTransport = new TMemoryInputTransport(frameBuffer.array());
            TProtocol prot = new TBinaryProtocol.Factory().getProtocol(memoryTransport);
            SessionService.Client client = new SessionService.Client(prot);

            List<TLsn> tLsns = client.recv_ping();
            if(CollectionUtils.isNotEmpty(tLsns)) {
                for (TLsn tLsn : tLsns) {
                    s2SServiceAsync.updateLsn(tLsn, "PingCallback");
                }
            }

        } catch (Exception e) {
            LOGGER.warn("ping back error!",e );
        }
    }

}
