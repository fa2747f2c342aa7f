/*
 * Client-side result holder with record counts, a result code with description and detail, record
 * rows, child results and child service names.
 */
package base.service_agent;

/**
 * <p>
 * Description: 客户端的服务返回表的结构
 */

public class AgentResult {

    /**
     * 默认的构造函数
     */
    public AgentResult()
    {
    }
    public int record_num = 0;
    public int actual_num = 0;
    public int result_code = 0;
    public String result_desc = null;
    public String result_detail = null;

    public String[][] aaRecord = null;
    public String[] aRecord = null;
    public AgentResult[] aChildResult = null;
    public String[] aChildServiceName = null;
}
