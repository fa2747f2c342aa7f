package base.service_agent;

import base.business_public.BusinessLogObj;

/**
 * <p>
 * Description: 客户端的服务头的结构
 */

public class AgentHead {


    //是否生成传真记录
    public boolean bCreateFax = false;
    //是否记录流程
    public boolean bLog = false;
    //是否是用于语音部分
    public boolean bVoive = false;
    // 是否异步(配合JMS)
    public boolean bAsy = false;

    //是否要求异步时只收不发
    public boolean bUrcp = false;
    /**
     * All flags default to false and the business log to null, so an unset head requests none of
     * these options.
     */
    public BusinessLogObj businessLog = null; //业务日志
    /**
     * Head的默认构造函数
     */
    public AgentHead() {
    }


}
