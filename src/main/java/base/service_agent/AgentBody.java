package base.service_agent;

/**
 * <p>
 * Description: 客户端的服务体的结构
 */

public class AgentBody {

    /**
     * 默认构造函数
     */
    public AgentBody() {
    }
    /**
     * Rows of string columns, null until the caller fills it.
     */
    public String[][] aaBody = null;
}
