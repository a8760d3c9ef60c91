/*
 * Runs a localhost text console over non-blocking NIO. startServer binds the first free port at or
 * above the default debug port and starts an accept loop. Each accepted client is registered for
 * reads on a second selector, whose thread is started only once. Input is buffered per channel
 * until a line ends, matched against a small command set, and the reply, built from the
 * S2SServiceMgr's service state, is written back on the same channel. stop closes the listening
 * socket, the client channels and both selectors so both loop threads end.
 */
package com.yy.ent.client.s2s.server;

import com.yy.ent.client.s2s.constants.S2SConstants;
import com.yy.ent.client.s2s.core.exception.S2SCoreException;
import com.yy.ent.client.s2s.service.S2SServiceAsync;
import com.yy.ent.client.s2s.service.S2SServiceMgr;
import com.yy.ent.client.s2s.thrift.protocol.TLsn;
import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugConsoleServer {
	
	private static Logger	log = LoggerFactory.getLogger(DebugConsoleServer.class);
	
	private S2SServiceMgr s2SServiceMgr;
	private ServerSocketChannel ssc;
	private ServerSocket socket;
	/**
	 * Static, so all instances share the loops made by the most recent startServer; dispatch
	 * registers clients on readBell through this field.
	 */
	public static SelectorLoop  connectionBell;
	public static SelectorLoop  readBell;
	/**
	 * Makes sure only the first accepted connection after each startServer starts the read loop
	 * thread.
	 */
	public static AtomicBoolean 	isReadBellRunning = new AtomicBoolean(false); 
	
	/**
	 * Platform line separator used in command replies; the unsupported-command reply ends in a
	 * fixed carriage return and line feed instead.
	 */
	private String LINE_END = System.getProperty("line.separator"); 

	/**
	 * Each call creates fresh selectors and resets the read-loop flag, so a restart after stop
	 * gets a new accept thread and, on its first client, a new read thread. Any failure, including
	 * an exhausted port search, comes out as S2SCoreException.
	 */
	public void startServer() throws IOException, S2SCoreException {
		log.info("DebugConsoleServer，starting......");
		try {
			connectionBell = new SelectorLoop();
			readBell = new SelectorLoop();
			isReadBellRunning.set(false);
			
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);
			
			socket = ssc.socket();
			
			int checkPort = S2SConstants.DEFAULT_DEBUG_PORT;
			
			boolean success = true;
			// Tries up to 1000 consecutive ports; if the default port and the next one are taken,
			// the server ends up on the default plus 2. Only BindException moves on to the next
			// port; any other IOException from bind ends the search at once.
			for (int i = 0; i < 1000; i++) {
				
				checkPort = S2SConstants.DEFAULT_DEBUG_PORT + i;
				
				try {
					// Binds the loopback name, so only clients on the same host can connect.
					socket.bind(new InetSocketAddress("localhost",checkPort));
					success = true;
					
					break;
				} catch (BindException ex) {
					success = false;
					log.info("DebugConsoleServer，listen port is in use, port: {}, try to use next prot, errInfo: {}", checkPort, ex.getMessage());
				}

			}
			
			// success holds the outcome of the last attempt, so it is false only when all 1000
			// binds failed.
			if(success == false){
				throw new S2SCoreException("init DebugConsoleServer fail");
			}
			
			// Registering with a selector requires the non-blocking mode set above; accept events
			// then drive dispatch on the connectionBell thread.
			ssc.register(connectionBell.getSelector(), SelectionKey.OP_ACCEPT);
			new Thread(connectionBell).start();
			
			log.info("DebugConsoleServer，listen on port: {}", checkPort);

		} catch (Exception e) {
			throw new S2SCoreException(e);
		}
	}

	/**
	 * Null and closed checks let stop skip resources that were never opened or are already closed.
	 */
	public void stop() throws IOException {

		if(null != socket && !socket.isClosed()){
			socket.close();
			log.info("DebugConsoleServer,server socket has been close...");
		}

		if(null != ssc && ssc.isOpen()){
			ssc.close();
			log.info("DebugConsoleServer,server socket channel has been close...");
		}

		// Closing the selectors ends both loops; the client channels are closed first.
		if(null != readBell && readBell.getSelector().isOpen()){
			for(SelectionKey key : readBell.getSelector().keys()){
				key.channel().close();
			}
			readBell.getSelector().close();
			connectionBell.getSelector().close();
		}
	}
	
	

	public S2SServiceMgr getS2SServiceMgr() {
		return s2SServiceMgr;
	}

	/**
	 * Returns this for chaining; every dump command reads services through this manager, so it
	 * must be set before a client sends one.
	 */
	public DebugConsoleServer setS2SServiceMgr(S2SServiceMgr s2sServiceMgr) {
		s2SServiceMgr = s2sServiceMgr;
		return this;
	}
	// Selector event loop: one instance accepts connections, another reads console input
	public class SelectorLoop implements Runnable {
		
		/**
		 * Owned by this loop; run leaves its loop once stop closes it.
		 */
		private Selector selector;

		public SelectorLoop() throws IOException {
			
			selector = Selector.open();
		}
		public Selector getSelector(){
			
			return selector;
		}
		
		@Override
		public void run() {
			
			// Runs until stop closes the selector. An exception from one key is logged and the loop
			// goes on selecting.
			while(selector.isOpen()){

				try {
					
					selector.select();
					Set<SelectionKey> selectKeys = selector.selectedKeys();
					Iterator<SelectionKey> it = selectKeys.iterator();

					while (it.hasNext()) {
						SelectionKey key = it.next();
						it.remove();

						dispatch(key);
					}
					
				} catch (Exception e) {
					log.error("SelectorLoop, exception:{}",e.getMessage(),e);
				}
			}
		}
		
		/**
		 * connectionBell holds only the listening channel with accept interest and readBell only
		 * client channels with read interest, so each loop takes just one of these branches.
		 */
		public void dispatch(SelectionKey key) throws IOException, InterruptedException, S2SCoreException{
			
			if (key.isAcceptable()) {
				
				ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
				SocketChannel sc = ssc.accept();
				sc.configureBlocking(false);
				
				// Read interest goes to the second selector, so handling commands does not hold up
				// the accept loop.
				// Each channel gets its own 1024-byte buffer, which collects input across reads
				// until the received bytes end in a newline.
				sc.register(readBell.getSelector(), SelectionKey.OP_READ, ByteBuffer.allocate(1024));
				// A registration made while the read loop blocks in select takes effect only once
				// that select returns.
				readBell.getSelector().wakeup();
				
				// Only the caller that flips the flag from false to true starts the read thread;
				// later accepts just register with the loop already running.
				if(isReadBellRunning.compareAndSet(false, true)){
					new Thread(readBell).start();
				}
				
			} else if (key.isReadable()) {
				
				SocketChannel sc = (SocketChannel) key.channel();
				// The buffer attached at accept time; its position is the number of bytes held for
				// the current line.
				ByteBuffer temp = (ByteBuffer) key.attachment();
				String msg = "";
				int len;
				try {
					len = sc.read(temp);
				} catch (IOException e) {
					// a reset connection ends like a closed one
					len = -1;
				}
				
				// Input is examined only while the connection is open and at least two bytes are
				// buffered, e.g. after reading "help" and a newline the position is 5.
				if(len != -1 && temp.position() > 1){
					
					// The absolute get reads the last byte received without moving the position;
					// the byte is cast straight to char, which is enough to test for the ASCII
					// newline.
					char lastChar = (char) temp.get(temp.position()-1);
					
					// A full buffer without a newline is answered as it is, so reading goes on.
					if (lastChar == '\n' || !temp.hasRemaining()) {
						
						if(S2SConstants.isDebug){
							log.info("DebugConsoleServer input end...");
						}
						
						// processInput flips the buffer to read it; the clear below then resets it
						// for the next line.
						msg = processInput(temp);
						
						//直接通道IO全部写回去
						if(S2SConstants.isDebug){
							log.info("Server received [" + msg + "] from client address:" + sc.getRemoteAddress());
						}

						sc.write(ByteBuffer.wrap(msg.getBytes(Charset.forName("UTF-8"))));
						// The buffer is cleared only after a complete line or when full. Partial
						// input stays and is extended by the next read.
						temp.clear();
						
					}
					
				}else if(len == -1){
					
					if(S2SConstants.isDebug){
						log.info("DebugConsoleServer client closed...");
					}
					
			        // Cancelling the key drops the channel from readBell before the channel is
			        // closed.
			        key.cancel();
					sc.close();
				}
			}
		}
	
		/**
		 * Decodes all buffered bytes as UTF-8, trims surrounding whitespace including the line
		 * break, and maps the text to a reply; matching ignores case, so "DUMPLSNS" works too.
		 */
		private String processInput(ByteBuffer bf) throws S2SCoreException{
			
			StringBuilder sb = new StringBuilder();
			
			try {
				
				bf.flip();
				
				// After flip the position is 0 and the limit is the byte count, so exactly the
				// received bytes are decoded.
				String cmd = new String(bf.array(),bf.position(),bf.limit(),"utf-8").trim();
				
				if ("help".equalsIgnoreCase(cmd)) {
					
					sb.append("dumpLsns");
					sb.append(LINE_END);
					
					sb.append("dumpSubMetas");
					sb.append(LINE_END);
					
					sb.append("dumpMyMetas");
					sb.append(LINE_END);
					
					sb.append("dumpS2sVersion");
					sb.append(LINE_END);
					
					sb.append("setLogLevel");
					sb.append(LINE_END);
					
					sb.append("dumpSrvInfo");
					sb.append(LINE_END);
					
					return sb.toString();
					
				} else if ("dumpLsns".equalsIgnoreCase(cmd)) {
					return dumpLsns();
				} else if ("dumpSubMetas".equalsIgnoreCase(cmd)) {
					return dumpSubMetas();
				} else if ("dumpMyMetas".equalsIgnoreCase(cmd)) {
					return dumpMyMetas();
				} else if ("dumpS2sVersion".equalsIgnoreCase(cmd)) {
					return dumpS2sVersion();
				} else if ("dumpSrvInfo".equalsIgnoreCase(cmd)) {
					return dumpSrvInfo();
				} else if (StringUtils.containsIgnoreCase(cmd,"setLogLevel")) {
					return setLogLevel(cmd);
				} else {
					return "not support cmd[" + cmd + "]\r\n";
				}


			} catch (Exception e) {
				
				log.info("DebugConsoleServer processInput exception:{}",e.getMessage(),e);
				// Clears the buffer so the next input starts empty; the wrapped exception goes up
				// through dispatch to the log in run.
				bf.clear();
				throw new S2SCoreException(e);
			 }
			 
		}
		/**
		 * For each service with a non-blank name, lists its start LSNs and then its last LSNs, one
		 * per line. The received DLog count line is appended for every service, named or not.
		 */
		public  String dumpLsns(){
			
			StringBuilder sb = new StringBuilder();

			List<S2SServiceAsync> s2SServiceAsyncs = s2SServiceMgr.getS2SServicesAsyncs();
			if(CollectionUtils.isNotEmpty(s2SServiceAsyncs)){
				for (S2SServiceAsync s2SServiceAsync : s2SServiceAsyncs) {
					
					String s2sName = s2SServiceAsync.s2SVariable.gettMeta().getName();
					
					if (StringUtils.isNotBlank(s2sName)) {
						
						sb.append(s2sName+",start Lsn:");
						sb.append(LINE_END);
						
						List<TLsn> starttLsns = s2SServiceAsync.s2SVariable.getStartLsns();
						if(CollectionUtils.isNotEmpty(starttLsns)){
							for (TLsn tLsn : starttLsns) {
								
								sb.append(tLsn.toString());
								sb.append(LINE_END);
							}
						}
						
						sb.append(s2sName+",last lsn:");
						sb.append(LINE_END);
						
						List<TLsn> lasttLsns = s2SServiceAsync.s2SVariable.getLastLsns();
						if(CollectionUtils.isNotEmpty(lasttLsns)){
							for (TLsn tLsn : lasttLsns) {
								
								sb.append(tLsn.toString());
								sb.append(LINE_END);
							}
						}
					}

					sb.append(s2sName+",recv DLog num:");
					sb.append(s2SServiceAsync.s2SVariable.dlogNum.get());
					sb.append(LINE_END);
				}
			}else {
				sb.append("can not found any meta server...");
				sb.append(LINE_END);
			}
			
			return sb.toString();
		}
		
		public String dumpSubMetas(){
			StringBuilder sb = new StringBuilder();

			List<S2SServiceAsync> s2SServiceAsyncs = s2SServiceMgr.getS2SServicesAsyncs();
			if(CollectionUtils.isNotEmpty(s2SServiceAsyncs)){
				
				for (S2SServiceAsync s2SServiceAsync : s2SServiceAsyncs) {
					
					String s2sName = s2SServiceAsync.s2SVariable.gettMeta().getName();
					
					//sub metas
					if (StringUtils.isNotBlank(s2sName)) {
						
						// The header carries the map size, e.g. "svc,full sub metas:3", followed
						// by one line per meta; died metas follow in the same form.
						sb.append(s2sName+",full sub metas:"+s2SServiceAsync.s2SVariable.getSubMetaMap().size());
						sb.append(LINE_END);
						
						Collection<TMeta> tMetas = s2SServiceAsync.s2SVariable.getSubMetaMap().values();
						if(CollectionUtils.isNotEmpty(tMetas)){
							for (TMeta tMeta : tMetas) {
								
								sb.append(tMeta.toString());
								sb.append(LINE_END);
							}
						}
					
						//died metas
						sb.append(s2sName+",full died metas:"+s2SServiceAsync.s2SVariable.getDiedMetaMap().size());
						sb.append(LINE_END);
						
						Collection<TMeta> dieTMetas = s2SServiceAsync.s2SVariable.getDiedMetaMap().values();
						if(CollectionUtils.isNotEmpty(dieTMetas)){
							for (TMeta tMeta : dieTMetas) {
								
								sb.append(tMeta.toString());
								sb.append(LINE_END);
							}
						}
					}
				}
			}else {
				sb.append("can not found any meta server...");
				sb.append(LINE_END);
			}
			
			return sb.toString();
		}
		
		/**
		 * One line per named service: its meta without data, its status and whether all
		 * subscriptions have been pulled.
		 */
		public String dumpMyMetas(){
			
			StringBuilder sb = new StringBuilder();

			List<S2SServiceAsync> s2SServiceAsyncs = s2SServiceMgr.getS2SServicesAsyncs();
			if(CollectionUtils.isNotEmpty(s2SServiceAsyncs)){
				
				for (S2SServiceAsync s2SServiceAsync : s2SServiceAsyncs) {
					
					String s2sName = s2SServiceAsync.s2SVariable.gettMeta().getName();
					
					if (StringUtils.isNotBlank(s2sName)) {

						sb.append(s2SServiceAsync.s2SVariable.gettMeta().toStringWithoutData());
						sb.append(",status:"+s2SServiceAsync.s2SVariable.getS2sStatus());
						sb.append(",isPullAll:"+s2SServiceAsync.s2SVariable.allSubPulled.get());
						sb.append(LINE_END);
						
					}
				}
			}else {
				sb.append("can not found any meta server...");
				sb.append(LINE_END);
			}
			
			return sb.toString();
		}
		
		/**
		 * Unlike the other dumps, an empty service list yields an empty reply rather than a
		 * notice.
		 */
		public String dumpSrvInfo(){
			
			StringBuilder sb = new StringBuilder();
			List<S2SServiceAsync> s2SServiceAsyncs = s2SServiceMgr.getS2SServicesAsyncs();
			if(CollectionUtils.isNotEmpty(s2SServiceAsyncs)){
				
				for (S2SServiceAsync s2SServiceAsync : s2SServiceAsyncs) {
					
					sb.append("srvinfo:"+s2SServiceAsync.s2SVariable);
					sb.append(LINE_END);
				}
			}
			
			return sb.toString();
		}
		
		
		public String dumpS2sVersion(){
			
			StringBuilder sb = new StringBuilder();
			sb.append("version of this sdk is " + S2SConstants.S2S_INNER_VERSION);
			sb.append(LINE_END);
			
			return sb.toString();
		}
		
		/**
		 * Expects exactly two words split on single spaces: "setLogLevel debug" turns debug
		 * logging on, and any other second word, such as info, turns it off. A doubled space gives
		 * more than two parts and the usage reply.
		 */
		public String setLogLevel(String cmd){
			
			String[] args = cmd.split(" ");
			if(args.length != 2){
				return "not support this cmd:["+cmd+"],for example: \"setLogLevel debug\" or \"setLogLevel info\" ;";
			}
			
			StringBuilder sb = new StringBuilder();
			
			if("debug".equalsIgnoreCase(args[1])){
				// isDebug is a static flag that gates the debug log lines in dispatch.
				S2SConstants.isDebug = true;
				
			}else {
				S2SConstants.isDebug = false;
			}
			
			sb.append("set log level as " + args[1] +" successfully");
			sb.append(LINE_END);
			
			return sb.toString();
		}
	}

}
