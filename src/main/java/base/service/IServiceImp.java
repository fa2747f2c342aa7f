package base.service;

import base.util.Body;
import base.util.Head;
import base.util.Result;

/**
 * <p>
 * Description:
 * 所有用于被委托类调用的服务，都必须实现这个接口的call函数，不然捕获不到
 */


public interface IServiceImp
{
    /**
     * 执行服务函数
     * @param head Head
     * @param body Body
     * @return Result
     */
    public Result doCall(Head head, Body body);

}
