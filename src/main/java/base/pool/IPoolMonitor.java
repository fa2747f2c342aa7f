package base.pool;

/**
 * <p>标题:监视器接口 </p>
 * <p>功能描述:监视器功能的接口类</p>
 */

public interface IPoolMonitor {
   /**
    * 增加新的监测项
    * @param monitedObj IMonitedObj 监测的对象
    */
   public void addMonitor(IMonitedObj
                          monitedObj);

   /**
    * 设置监测时间间隔
    * @param iScanTime
    */
   public void setScanTime(int iScanTime);

   /**
    * 停止监测
    */
   public void stopMonitor();

    /**
     * 将对象放入监测
     * @param monitedObj IMonitedObj 监测的对象
     */
    public void putMonitor(IMonitedObj
                          monitedObj);
}
