package base.example;

import base.pool.agent.AgentService;

/**
 * Starts the TCP agent server: the framework starts with the pools of the service_pool.xml first
 * on the classpath (src/test/resources/agent_server has one with an AgentServicePool on port 19300),
 * and its listener thread keeps the JVM running.
 */
public class AgentServer {
	public static void main(String[] args) {
		new AgentService().startAgentService();
	}
}
