/*
 * Runs a non-blocking TCP listener on the port parsed from the pool address and wraps each
 * accepted connection in an AgentProcessObject. One accept thread spreads new channels round-robin
 * over a fixed set of dispatch threads, each with its own selector, which call process() on read
 * readiness and, unless the pool keeps connections alive, close ones idle for MAX_KEEP_ALIVE_TIME.
 * Complete requests go to the first idle write thread that takes them, or run on the dispatch
 * thread itself. free() clears running to stop the accept loop, which then deactivates the
 * dispatch threads and closes the selectors and server channel.
 */
package base.pool.agent;

import base.logger.SimpleLogger;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.service_agent.ServiceAgent;
import base.util.IService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AgentService extends ServiceObject {
	protected static SimpleLogger logger=SimpleLogger.getInitLogger(AgentService.class);
	int port;
	ServerSocketChannel serverSocketChannel;
	boolean running;
	/**
	 * Counter for dispatch thread names; each DispatchThread constructor increments it and nothing
	 * resets it.
	 */
	int dispatch_thread_num = 0;
	AcceptThread acceptThread;
	@Override
	public void notifyConnectFail() {
	}

	@Override
	public void notifyConnectRestore() {
	}

	@Override
	public boolean testService() {
		return true;
	}
	protected boolean doCall(){return true;}
	
	
	
	public AgentService() {
		super();
	}

	/**
	 * A failure here, such as a non-numeric address, is only logged.
	 */
	private void init(IPool pool) {
		try {
			this.setPool(pool);
			this.running=true;
			this.port=Integer.parseInt(pool.getAddr().trim());
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Clearing running and waking the accept selector lets AcceptThread leave its loop and run its
	 * own shutdown; the 500 ms sleep gives it time before the server channel is closed here too.
	 */
	public void free() {
		if(!this.running){
			return;
		}
		this.running=false;
		if(acceptThread!=null){
			try{
				acceptThread.acceptSelect.wakeup();
			}catch(Exception ex){}
			acceptThread=null;
		}
		try{
			Thread.sleep(500);
		}catch(Exception ex){}
		
		try {
			if(serverSocketChannel!=null)
				serverSocketChannel.close();
		} catch (Exception ex) {
		}
		serverSocketChannel=null;
		logger.warn("close agent service");
	}

	/**
	 * Returns this without rebinding when already attached to a pool and running; otherwise binds
	 * the port and starts the accept thread, logging rather than throwing on failure.
	 */
	public IService doCreate(IPool pool) {
		if (this.pool != null && this.running)
			return this;
		logger.debug("starting agentService pool...");
		this.init(pool);
		try {
			serverSocketChannel = ServerSocketChannel.open();
			ServerSocket serverSocket = serverSocketChannel.socket();
			// 将该ServerSocket绑定到指定端口
			serverSocket.bind(new InetSocketAddress(this.port));
			serverSocketChannel.configureBlocking(false);
			acceptThread = new AcceptThread();
			acceptThread.start();
		} catch (Exception ex) {
			logger.error(ex);
		}
		return this;
	}
	public String[] getServiceNames(){
		return null;
	}
	class DispatchThread extends Thread {
		protected Selector readSelect;
		AcceptThread acceptThread;
		/**
		 * Synchronized because the accept thread adds entries while this thread drains them; each
		 * entry pairs a key attachment with its channel.
		 */
		List queue = Collections.synchronizedList(new ArrayList());

		public DispatchThread(AcceptThread acceptThread) throws Exception {
			this.acceptThread = acceptThread;
			dispatch_thread_num++;
			this.setName("Agent_Dispatch_Thread_" + dispatch_thread_num);
			readSelect = Selector.open();
		}

		protected void addQueue(Object[] aTemp, SocketChannel socketChannel) {
			logger.debug("ready to dispatch request to ["+this.getName()+"]");
			Object[] processObj = { aTemp, socketChannel };
			queue.add(processObj);
			// Channels are registered by register() on this thread, so select is woken to pick the
			// new one up.
			readSelect.wakeup();
			logger.debug("wake up thread ["+this.getName()+"]");
		}

		/**
		 * Registers a snapshot of queued channels for reads with the {last activity date,
		 * AgentProcessObject} array as attachment; an entry is removed even if registration fails,
		 * and the loop stops once the accept thread is inactive.
		 */
		private void register() {
			if (!acceptThread.isActive || this.queue.size() <= 0)
				return;
			logger.debug("ready register read event in ["+this.getName()+"]");
			Object[] aObject = queue.toArray();
			for (int i = 0; i < aObject.length; i++) {
				if (!acceptThread.isActive)
					break;
				Object[] processObj = (Object[]) aObject[i];
				SocketChannel socketChannel = (SocketChannel) processObj[1];
				Object[] aTemp = (Object[]) processObj[0];
				try {
					socketChannel.configureBlocking(false);
					socketChannel.register(readSelect, SelectionKey.OP_READ,
							aTemp);
				} catch (IOException ex1) {
					logger.warn("",ex1);
				}
				queue.remove(aObject[i]);
			}
			logger.debug("registered read event in ["+this.getName()+"] for ["+aObject.length+"] socketChannel");
		}

		public void run() {
			logger.info("dispatch thread start");
			int num;
			while (this.acceptThread.isActive) {
				try {
					num = 0;
					try {
						// The timeout lets idle connections be checked; a select failure counts as
						// zero ready keys.
						num =readSelect.select(AgentUtil.MAX_KEEP_ALIVE_TIME);
					} catch (Exception ex3) {
					}
					
					this.register();

					if (num > 0) {
						Set readyKeys = readSelect.selectedKeys();
						Iterator i = readyKeys.iterator();
						while (i.hasNext() && this.acceptThread.isActive) {
							SelectionKey sk = (SelectionKey) i.next();
							i.remove();
							int ops = sk.readyOps();
							// Ready ops leave the interest set while process() runs; OP_READ is
							// restored only on success, otherwise the key is cancelled.
							sk.interestOps(sk.interestOps() & ~ops);
							if ((ops & SelectionKey.OP_READ) != 0) {
								logger.debug("read event............"+ops);
								Object[] aTemp = (Object[]) sk.attachment();
								if (aTemp == null)
									continue;
								// Refreshes the last-activity time the idle scan compares against.
								aTemp[0] = new Date();
								AgentProcessObject processObject = (AgentProcessObject) aTemp[1];
								if (!processObject.process()) {
									logger.warn("remove one socketChannel["+sk+"]");
									sk.cancel();
									continue;
								}
								sk.interestOps(SelectionKey.OP_READ);
								readSelect.wakeup();
							}
						}
						continue;
					}
					if (!this.acceptThread.isActive)
						break;
					// The idle scan runs only after a select with no ready keys, and never when
					// the pool keeps connections alive.
					if (AgentService.this.pool.getKeepAlive()) {
						continue;
					}
					Set keys = readSelect.keys();
					Object[] objs = keys.toArray();
					Date now = new Date();
					if (objs == null)
						continue;
					for (int i = 0; i < objs.length; i++) {
						if(!this.acceptThread.isActive)
							break;
						SelectionKey sk = (SelectionKey) objs[i];
						Object[] aTemp = (Object[]) sk.attachment();
						Date last = (Date) aTemp[0];
						if (now.getTime() - last.getTime() < AgentUtil.MAX_KEEP_ALIVE_TIME) {
							continue;
						}
						try {
							SocketChannel socketChannel = (SocketChannel) sk
									.channel();
							logger.warn("socket["
									+ socketChannel
									+ "] keep alive is time out,now remove");
							if (socketChannel.isRegistered()) {
								// selectNow flushes the cancelled key from the selector before the
								// channel is closed.
								sk.cancel();
								readSelect.selectNow();
							}
							socketChannel.close();
						} catch (Exception ex) {
							logger.warn("",ex);
						}

					}
				} catch (Exception ex) {
					logger.warn("",ex);
					continue;
				}
			}
			try {
				if (readSelect != null)
					readSelect.close();
			} catch (IOException ex2) {
			}
			logger.info("dispatch thread finish");
		}
	}
	

	class AcceptThread extends Thread {
		protected Selector acceptSelect;
		protected boolean isActive=true;
		protected DispatchThread[] dispatchThreads;
		AgentWriteThread[] writeThreads;
		public AcceptThread() {
			this.setName("Agent_Accept_Thread");
		}
		/**
		 * Offers the request in order to each write thread not marked busy until one's addRun
		 * accepts it; if none does, callService runs on the calling thread and an error closes
		 * that connection.
		 */
		public void queueToWrite(AgentProcessObject agentProcessObject){
			boolean queue=false;
			for(int i=0;i<writeThreads.length;i++){
				if(writeThreads[i].busy)
					continue;
				if(writeThreads[i].addRun(agentProcessObject)){
					queue=true;
					break;
				}
			}
			if(!queue){
				try{
					agentProcessObject.callService();
				}catch(Exception ex){
					agentProcessObject.onErrordo(ex);
				}
			}
		}
		public void run() {
			// Write threads are sized by the pool's minimum size and dispatch threads by
			// MAX_DISPATCH_THREAD_NUM; failing to open the accept selector just returns, while
			// failing to create a dispatch thread or register the server channel calls free()
			// first.
			writeThreads=new AgentWriteThread[pool.getMinPoolSize()];
			for(int i=0;i<writeThreads.length;i++){
				writeThreads[i]=new AgentWriteThread(this);
				writeThreads[i].start();
			}
			try {
				acceptSelect = Selector.open();
			} catch (IOException ex5) {
				logger.error("",ex5);
				return;
			}
			dispatchThreads = new DispatchThread[AgentUtil.MAX_DISPATCH_THREAD_NUM];
			for (int i = 0; i < dispatchThreads.length; i++) {
				try {
					dispatchThreads[i] = new DispatchThread(this);
				} catch (Exception ex2) {
					logger.error("",ex2);
					free();
					return;
				}
				dispatchThreads[i].start();
			}

			try {
				
				serverSocketChannel.register(acceptSelect, SelectionKey.OP_ACCEPT);
			} catch (Exception ex3) {
				logger.error("",ex3);
				free();
				return;
			}
			logger.info("start to listen [" + port + "]");
			int num;
			int threadPo = 0;
			while (running) {
				try {
					num = 0;
					try {
						num = acceptSelect.select();
					} catch (Exception ex8) {
					}
					if (num > 0) {
						Set readyKeys = acceptSelect.selectedKeys();
						for (Iterator i = readyKeys.iterator();i.hasNext() && running;) {
							SelectionKey sk = (SelectionKey) i.next();
							i.remove();
							int ops = sk.readyOps();
							sk.interestOps(sk.interestOps() & ~ops);
							if ((ops & SelectionKey.OP_ACCEPT) != 0) {
								logger.debug("accept event............" + ops);
								SocketChannel socketChannel = serverSocketChannel
										.accept();
								// The index advances before use, so with three dispatch threads
								// connections go to 1, 2, 0, 1 and so on.
								threadPo = (threadPo + 1)
										% dispatchThreads.length;
								logger.debug("dispath thread["
										+ dispatchThreads[threadPo].getName()
										+ "] to process");
								addToSelect(socketChannel, dispatchThreads[threadPo]);
								sk.interestOps(SelectionKey.OP_ACCEPT);
								acceptSelect.wakeup();
							}
						}
						continue;
					}
					if (running)
						continue;
					else {
						break;
					}
				} catch (Exception ex) {
					logger.warn("",ex);
					continue;
				}
			}
			// Clearing isActive ends the dispatch loops and registrations; each live write thread
			// is passed null through addRun, then dispatch selectors are woken and closed.
			this.isActive=false;
			if(writeThreads!=null){
				for(int i=0;i<writeThreads.length;i++){
					if(writeThreads[i]!=null&&writeThreads[i].isAlive()){
						writeThreads[i].addRun(null);
					}
				}
			}
			try{
				if(serverSocketChannel!=null)
					serverSocketChannel.close();
			}catch(Exception ex){}
			serverSocketChannel=null;
			for (int i = 0; i < dispatchThreads.length; i++) {
				try{
					dispatchThreads[i].readSelect.wakeup();
				}catch(Exception ex){}
				try {
					dispatchThreads[i].readSelect.close();
				} catch (IOException ex4) {
				}
			}
			try{
				acceptSelect.close();
			}catch(Exception ex){}
			
			logger.info("listen thread finish");
		}
	}
	public void addToSelect(SocketChannel socketChannel,
			DispatchThread dispatchThread) {
		try {
			AgentProcessObject processObject=new AgentProcessObject(socketChannel, this);
			// The accept time is the first last-activity value, so idleness is measured from
			// accept until the first read.
			Object[] aTemp = { new Date(),processObject};
			dispatchThread.addQueue(aTemp,socketChannel);
			logger.info("transfered request to thread [" +dispatchThread.getName()+"]");
		} catch (Exception ex) {
			logger.warn(ex);
		}
	}
	public void queueToWrite(AgentProcessObject agentProcessObject) {
		this.acceptThread.queueToWrite(agentProcessObject);
	}
	/**
	 * Only calls ServiceAgent.create() and discards its result.
	 */
	public void startAgentService() {
		ServiceAgent.create();
	}
}
