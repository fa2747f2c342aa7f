package base.pool;

import base.util.IHook;
import base.util.IService;

/**
 * <p>标题:对象池接口 </p>
 */
public interface IPool {
   /**
    * 设置池的名称
    * @param poolName   池的名称
    */
   public void setPoolName(String poolName);

   /**
    * 获得池的名称
    * @return  String
    */
   public String getPoolName();

   /**
    * 设置池的类型名称
   *  @param poolTypeName  type
    */
   public void setPoolTypeName(
       String poolTypeName);

   /**
    * 获得池的类型名称
    * @return String
    */
   public String getPoolTypeName();

   /**
    * 启动对象池
    * @return boolean
    */
   public boolean startPool();

   /**
    * 从对象池中获取一个对象
    * @return IService
    */
   public IService do_getService();

   /**
    * 关闭对象池
    * @return boolean
    */
   public boolean closePool();

   /**
    * 关闭指定的对象
    * @return boolean
    */
   public boolean do_closeService(IService closedService);

   /**
    * 设置池的最小个数
    * @param iMinPoolSize   池的最小长度
    */
   public void setMinPoolSize(int iMinPoolSize);

   /**
    * 获得池的最小个数
    * @return int
    */
   public int getMinPoolSize();

   /**
    * 设置池的最大个数
   * @param iMaxPoolSize   池的最大长度
    */
   public void setMaxPoolSize(int iMaxPoolSize);

   /**
    * 获得池的最大个数
    * @return int
    */
   public int getMaxPoolSize();

   /**
    * 设置用户名
    * @param sUserName   用户名
    */
   public void setUserName(String sUserName);

   /**
    * 获得用户名
    * @return String
    */
   public String getUsername();

   /**
    * 设置用户密码
    * @param sPwd    用户密码
    */
   public void setPwd(String sPwd);

   /**
    * 获得用户密码
    * @return String
    */
   public String getPwd();

   /**
    * 设置连接的服务器地址
    * @param sAddr    连接的地址
    */
   public void setAddr(String sAddr);

   /**
    * 获取连接的服务地址
    * @return String
    */
   public String getAddr();

   /**
    * 设置获得连接时的超时时间
    * @param iGetConnectTimeOut   获取连接的超时事件
    */
   public void setGetConnectTimeOut(int iGetConnectTimeOut);

   /**
    * 获得连接的超时时间
    * @return int
    */
   public int getGetConnectTimeOut();

   /**
    * 设置池调用服务时的超时时间
    * @param iCallTimeOut   调用时的超时时间
    */
   public void setCallTimeout(int iCallTimeOut);

   /**
    * 获取池调用服务时的超时时间
    * @return int   调用超时时间
    */
   public int getCallTimeout();

   /**
    * 设置服务保持连接状态
    * @param bKeepAlive  保持连接状态
    */
   public void setKeepAlive(boolean bKeepAlive);

   /**
    * 获得是否保持连接
    * @return boolean
    */
   public boolean getKeepAlive();

   /**
    * 设置实现类的名称,必须是全路径名
    * @param sImpClassName   实现类的类名全路径名
    */
   public void setImpClassName(String sImpClassName);

   /**
    * 获得实现类名称
    * @return String
    */
   public String getImpClassName();

   /**
    * 设置附带的实现类的名称,必须是全路径名
    * @param sAttachClassName    附带的服务类的类名
    */
   public void setAttachClassName(String sAttachClassName);

   /**
    * 获得附带类的名称
    * @return String
    */
   public String getAttachClassName();

   /**
    * 返回该池的描述信息
    * @return String
    */
   public String getRemark();

   /**
    * 设置该池的描述信息
   * @param sRemark     描述信息
    */
   public void setRemark(String sRemark);

   /**
    * 设置是否监控该池
    * @param bIfMonitor    是否进行监控
    */
   public void setMonitorStatus(boolean bIfMonitor);

   /**
    * 获得对该池的监控状态
    * @return boolean
    */
   public boolean getMonitorStatus();

   /**
    * 克隆出一个新的池
    */
   public IPool clonePool();

   /**
    * 使得一个池恢复到初始状态
    */
   public boolean resetPool();

//监视器的处理方法

   /**
* 将一个IMonitedObj加入到池的监控中去
   * @param iMonitedObj   实现了IMonitedObj接口的对象
    */
   public boolean addToMonitor(IMonitedObj iMonitedObj);

   /**
    * 锁定一个池，用于被监视器调用
    * @return boolean
    */
   public boolean lockPool();

   /**
    * 获取池是否被锁定
    * return boolean
    */
   public boolean getPoolSts();

   /**
    * 解锁一个池，用于被监视器调用
    * @return boolean
    */
   public boolean unlockPool();

   /**
    * 获取池已建立的连接数目
    * return int
    */
   public int getPoolSize();

    /**
     * 获得池打开的连接数目
     * 与getPoolSize()这个函数不同：
     *  (1)getPoolSize()这个函数获得的是在当前内部缓存的连接数目
     *  (2)getScale()这个函数获得的是当前打开的连接数目*/
   public int getScale();

    /**
     * 这个函数供外面设置当前打开的连接数目
     * @param iScale 当前打开的连接数目*/
   public void setScale(int iScale);

   /**
    * 设置池管理器的名字
    */
   public void setPoolMgrName(
       String sPoolMgrName);

   /**
    * 获取池管理器的名字
    */
   public String getPoolMgrName();

   /**
    * 添加关闭池的钩子
    */
   public void addPoolHook( IHook iHook );

   /**
    * 释放关闭池的钩子
    */
   public void removePoolHook();

   /**
    * 运行关闭池的钩子
    */
   public void runPoolHook();

   /**
    * 设置调用service名称，该方法用于服务跟踪和监视用
    */
   public void setCallServiceName( Object iService, String sCallName);


   /**
    * 销毁调用service名称，该方法用于服务跟踪和监视用
    */
   public void removeCallServiceName(Object iService);

   /**
    * 锁定池所有服务
    */
   public void lockAllService();
}
