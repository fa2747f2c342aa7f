/*
 * Per-connection protocol state for the agent listener: each call to process() reads what a
 * non-blocking socket has ready, first a fixed-width decimal length header and then that many
 * payload bytes. The first payload on a connection is deserialized as a Head naming the service
 * and answered with ECHO_OK. The next payload is the body, which is handed to AgentService so that
 * callService runs the service and writes the Result back in the same length-prefixed framing. The
 * body bytes are not decoded here: callService attaches this object to the head, and parseBody
 * finds it there and deserializes the body when asked.
 */
package base.pool.agent;

import base.logger.SimpleLogger;
import base.name_map.EjbMap;
import base.name_map.LocalMap;
import base.pool.servicepool_imp.EjbCallService;
import base.pool.servicepool_imp.LocalService;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.ClassMsg;
import base.util.Head;
import base.util.Result;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class AgentProcessObject {
	protected static SimpleLogger logger=SimpleLogger.getInitLogger(AgentProcessObject.class);
	SocketChannel socketChannel;
	AgentService agentService;
	String serviceName;
	Head head;
	/**
	 * Chunk buffer for payload reads; each read's bytes are copied into writeBuffer and it is
	 * rewound once full, so a payload is not limited to 512 bytes.
	 */
	ByteBuffer byteBuffer = ByteBuffer.allocate(512);
	ByteBuffer headByteBuffer = ByteBuffer.allocate(AgentUtil.DATA_SIZE_LENGTH);
	/**
	 * Holds the complete payload for deserialization; an asynchronous call takes it over and this
	 * object gets a fresh one.
	 */
	AgentInputBuffer readBuffer = new AgentInputBuffer(new byte[] {}, 0, 0);
	// 接收信息的缓冲区
	AgentOutputBuffer writeBuffer = new AgentOutputBuffer();
	byte[] aRecv;
	/**
	 * True while the length header is being read and false while payload bytes are; process()
	 * branches on it.
	 */
	boolean isReadHead = true;
	int dataSize;

	public AgentProcessObject(SocketChannel socketChannel,
			AgentService agentService) {
		this.socketChannel = socketChannel;
		this.agentService = agentService;
	}

	/**
	 * Returns to waiting for a header with no head, so the next payload is again read as a Head;
	 * with isClose true it also closes the socket and channel, ignoring errors.
	 */
	private void resetData(boolean isClose) {
		isReadHead = true;
		serviceName = null;
		head = null;
		dataSize = 0;
		aRecv = null;
		this.readBuffer.doClear();
		this.writeBuffer.doClear();
		byteBuffer.rewind();
		headByteBuffer.rewind();
		if (isClose) {
			try {
				socketChannel.socket().close();
			} catch (Exception ex) {
			}
			try {
				socketChannel.close();
			} catch (Exception ex) {
			}
		}
	}

	private void readHead() throws Exception {
		try {
			int read = socketChannel.read(headByteBuffer);
			if (read < 0) {
				throw new Exception("connect is closed");
			}
		} catch (Exception ex) {
			throw ex;
		}

		// A header may arrive over several reads and is parsed only once all DATA_SIZE_LENGTH
		// bytes are in, e.g. "57" followed by spaces trims to dataSize 57; rewinding lets the next
		// header fill from the start.
		if (headByteBuffer.position() == AgentUtil.DATA_SIZE_LENGTH) {
			isReadHead = false;
			aRecv = headByteBuffer.array();
			try {
				dataSize = Integer.parseInt((new String(aRecv)).trim());
				headByteBuffer.rewind();
				logger.debug("read object data size["+dataSize+"]");
			} catch (java.lang.NumberFormatException ex) {
				headByteBuffer.rewind();
				throw new Exception("read head is wrong");
			}
		}
	}

	/**
	 * Frames the serialized object as its decimal byte count right-padded with spaces to
	 * DATA_SIZE_LENGTH, then the bytes: a 1234-byte payload goes out as "1234", DATA_SIZE_LENGTH -
	 * 4 spaces, then the payload.
	 */
	private void writeObject(Object obj) throws Exception {
		byte[] aSend = null;
		try {
			aSend = AgentUtil.writeObjectBytes(obj);
		} catch (Exception ex3) {
			throw ex3;
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(AgentUtil.DATA_SIZE_LENGTH + aSend.length);
		String headData = Integer.toString(aSend.length);
		int size = headData.length();
		for (int i = 0; i < AgentUtil.DATA_SIZE_LENGTH - size; i++) {
			headData = headData + " ";
		}
		byteBuffer.put(headData.getBytes());
		byteBuffer.put(aSend);
		byteBuffer.position(0);
		int send_size = byteBuffer.capacity();
		

		try {
			// On a non-blocking channel write may send part of the frame or nothing, so it loops
			// until every byte is out.
			while(send_size>0){
				int write=socketChannel.write(byteBuffer);
				send_size-=write;
			}
		} catch (Exception ex2) {
			throw ex2;
		}
		byteBuffer.clear();
	}

	protected void reply() throws Exception {
		logger.info("ACCEPT REQUEST SERVICE ["+serviceName+"]");
		this.writeObject(AgentUtil.ECHO_OK);
	}

	/**
	 * Given the head a service receives, looks for an AgentProcessObject as its last attachment,
	 * clears that slot and deserializes the buffered body with readObjectInputStream and
	 * containObj. A LocalService is first replaced by LocalMap's service for the agent's service
	 * name when one exists, an EjbCallService by EjbMap's remote for that name. Any other case, or
	 * a failed read, returns body unchanged.
	 */
	public static Body parseBody(Head head, Object containObj, Body body){
		Object[] attach=null;
		if(head!=null){
			attach = head.getAttachHead();
		}
		if (attach == null || attach.length <= 0) {
			return body;
		}
		Object obj = attach[attach.length - 1];
		if (obj == null) {
			return body;
		}
		
		if (!AgentProcessObject.class.isInstance(obj)) {
			return body;
		}

		AgentProcessObject agent = (AgentProcessObject) obj;
		if(containObj==null){
			return body;
		}
		if (containObj.getClass().equals(LocalService.class)) {
			Object service = LocalMap.create().mapToService(agent.serviceName);
			if (service != null)
				containObj = service;
		} else if (containObj.getClass().equals(EjbCallService.class)) {
			containObj = EjbMap.create().getRemoteByName(agent.serviceName);
		}
		Object convertBody = body;
		try {
			// Clearing the slot first means a second parseBody on the same head returns body as
			// given.
			attach[attach.length - 1] = null;
			convertBody = AgentUtil.readObjectInputStream(agent.readBuffer,
					containObj);

			return (Body) convertBody;
		} catch (Exception ex) {
			logger.warn("",ex);
			return body;
		}
	}

	protected void callService() throws Exception {
		logger.info("CALL SERVICE ["+serviceName+"]....");
		Result result = new Result();
		Body body = new Body();
		try {
			// Attachments are read before any async clone; this object or its clone is then
			// appended as the last entry, where parseBody looks for it.
			Object[] attach=head.getAttachHead();
			AgentProcessObject processObject = this;
			// For an asynchronous head, a detached object with no channel takes a cloned head and
			// the received body, and this object gets an empty buffer so resetData below cannot
			// clear data the call still uses.
			if(head.bAsy){
				processObject=new AgentProcessObject(null,null);
				processObject.head=(Head)ClassMsg.clone(head);
				processObject.serviceName=serviceName;
				// 已读入的body随异步调用一起交出
				processObject.readBuffer=readBuffer;
				readBuffer=new AgentInputBuffer(new byte[] {}, 0, 0);
				head=processObject.head;
			}
			if (attach == null) {
				processObject.head.setAttachHead(new Object[] { processObject });
			} else {
				Object[] newAttach = new Object[attach.length + 1];
				for (int i = 0; i < attach.length; i++) {
					newAttach[i] = attach[i];
				}
				newAttach[newAttach.length - 1] = processObject;
				processObject.head.setAttachHead(newAttach);
			}

			result = ServiceAgent.create().call(serviceName, head, body);
		} catch (Exception ex1) {
			// A failure becomes a Result with code -1 that is still sent back to the client.
			result.result_code = -1;
			result.result_desc = "call service named[" + serviceName
					+ "] fail:" + ex1.toString();
			result.result_detail=result.result_desc;
			logger.warn("call service named["
					+ serviceName + "] fail:",ex1);
		}
		// serviceName is saved because resetData nulls it; resetting before the write readies the
		// open connection for its next header.
		String sServiceName = serviceName;
		this.resetData(false);
		this.writeObject(result);
		logger.info("FINISH CALL SERVICE ["+sServiceName+"]");
	}
	protected void queue(){
		agentService.queueToWrite(this);
	}
	protected void onErrordo(Exception ex){
		logger.warn("",ex);
		this.resetData(true);
	}

	/**
	 * Collects payload chunks until dataSize bytes are in, then either parses and acknowledges the
	 * Head or, when a head is already held, passes the body to queue().
	 */
	private void readObject() throws Exception {
		int read = -1;
		try {
			read = socketChannel.read(byteBuffer);
			if (read < 0) {
				throw new Exception("connect is closed");
			} else if (read > 0) {
				// position minus read is where this read's bytes start in byteBuffer.
				writeBuffer.write(byteBuffer.array(), byteBuffer.position()
						- read, read);
				logger.debug("READED SOME OBJECT DATA(SIZE IS ["+read+"])");
			}
		} catch (Exception ex) {
			throw ex;
		}
		if(byteBuffer.position() == byteBuffer.limit()){
			logger.info("READED SOME OBJECT DATA FOR ONE BUFFER");
			byteBuffer.rewind();
		}

		if (writeBuffer.size() < dataSize) {
			return;
		}

		isReadHead = true;
		logger.info("FINISH READ OBJECT DATA");

		readBuffer.doSaveData(writeBuffer.toByteArray(), 0, writeBuffer.size());
		if (head == null) {
			Object obj = null;
			try {
				obj = AgentUtil.readObject3(readBuffer);
			} catch (Exception ex1) {
				throw ex1;
			}
			head = (Head) obj;
			serviceName = head.otherFlag;
			this.reply();
			writeBuffer.doClear();
			readBuffer.doClear();
		}else{
			this.queue();
		}

	}

	/**
	 * Returns false after closing the connection when any step throws, so the caller cancels the
	 * key; a peer close is recognised by its message text and logged at info.
	 */
	public boolean process() {
		try {
			if (isReadHead) {
				this.readHead();
			} else {
				this.readObject();
			}
		} catch (Exception ex) {
			if(ex.toString().indexOf("connect is closed")<0){
				logger.warn("",ex);
			}else{
				logger.info("client is close socket");
			}
			this.resetData(true);
			return false;
		}
		return true;
	}

	public AgentService getAgentService() {
		return agentService;
	}

}
