/*
 * Sends a service call to a JMS queue found in JNDI, as one object message holding the service
 * name, head and body. Each call opens and closes its own connection. Any failure, including a
 * missing JNDI binding, yields false, so the caller can handle the call another way.
 */
package base.asynchronism;

import base.util.Body;
import base.util.Head;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * <p>
 * Description: 异步调用代理,把服务调用{服务名,head,body}作为消息放入JMS队列;
 * JNDI中没有绑定队列时返回false,由ServiceAgent的后台线程处理
 */
public class AsynAgent {
	/** 队列连接工厂的JNDI名 */
	public static final String FACTORY_JNDI_NAME = "System_Asyn_QueueFactory";
	/** 队列的JNDI名 */
	public static final String QUEUE_JNDI_NAME = "System_Asyn_Queue";

	public static boolean asynCall(String sServiceName, Head head, Body body) {
		QueueConnection con = null;
		try {
			InitialContext ctx = new InitialContext();
			QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup(FACTORY_JNDI_NAME);
			Queue queue = (Queue) ctx.lookup(QUEUE_JNDI_NAME);
			con = factory.createQueueConnection();
			QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// The message is an Object[] with name, head and body in that order, so a receiver
			// reads them by position.
			session.createSender(queue).send(session.createObjectMessage(new Object[] { sServiceName, head, body }));
			return true;
		} catch (Throwable ex) {
			return false;
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception ex) {
			}
		}
	}
}
