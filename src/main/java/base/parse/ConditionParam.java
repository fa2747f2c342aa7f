/*
 * Holds named parameters for evaluating conditions, with names lowercased on both store and lookup
 * so case does not matter; setParam("Caller", v) is found by getParam("CALLER").
 */
package base.parse;

import java.util.Hashtable;

/**
 * 解析条件使用的参数,可能是包交互参数和脚本交互参数
 */

public class ConditionParam
{

    private Hashtable hParam = null;
    
    /**构造函数
     * 
     */
    public ConditionParam()
    {
        hParam = new Hashtable();
    }

    /**
     * 清空现有参数
     */
    public void clearParam()
    {
        hParam.clear();
    }    
    
    public Object getParam(String sParamName)
    {
    	if (sParamName==null) return null;
        return hParam.get(sParamName.toLowerCase());
    }
    
    public void setParam(String sParamName,Object oParamValue)
    {
    	// Null names or values are dropped silently, since Hashtable rejects nulls.
    	if (sParamName==null || oParamValue==null) return ;
        hParam.put(sParamName.toLowerCase(),oParamValue);
    }

}
