package base.pool;

/**
 * <p>标题:管理池的接口 </p>
 */

public interface IPoolMgr {
    /**
     * 获取PoolMgr的描述
     * @return String
     */
    public String getDescName();

    /**
     * 设置PoolMgr的描述名称
     * @param   descName    PoolMgr的名称
     */
    public void setDescName(
        String descName);

    /**
     * 启动某个连接池
     * @param poolName  待启动的连接池名称
     * @return  boolean  是否启动成功
     */
    public boolean startPool(String poolName);

    /**
     * 启动全部的连接池
     */
    public void startAllPool();

    /**
     * 删除某个连接池
     * @param poolToConfigure  待删除的连接池
     * @return   boolean 是否删除成功
     */
    public boolean removePool(IPool
        poolToConfigure);

    /**
     * 装载连接池的配置文件
     * @param o_oConfig 链接池的配置文件句柄
     * @return boolean 是否装载成功
     */
    public boolean loadPoolConfig(
        IConfig o_oConfig);

    /**
     * 增加某个连接池
     * @param poolToConfigure 待增加的连接池
     * @return   boolean 是否增加成功
     */
    public boolean addPool(IPool poolToConfigure);

    /**
     * 获取连接池
     * @param o_sPoolName 连接池名字
     * @return 连接池
     */
    public IPool getPool(String o_sPoolName);

    /**
     *  关闭某个连接池
     *  @param  o_sPoolName 待关闭的连接池名称
     *  @return 是否关闭成功
     */
    public boolean closePool(String o_sPoolName);

    /**
     * 关闭所有的连接池
     * @return 是否关闭成功
     */
    public boolean closeAllPool();

    /**
     * 重置连接池
     * @param  o_sPoolName  待重置的连接池名称
     * @return boolean 是否重置成功
     */
    public boolean resetPool(String o_sPoolName);

    /**
     *   重置所有的连接池
     *   @return  boolean  是否重置成功
     *
     */
    public boolean resetAllPool();

    /**
     * 列出所有的连接池
     * @return 连接池列表
     */
    public IPool[] list();

    /**
     * 列出指定类型的连接池
     * @param o_sPoolTypeName 待获取的类型名称
     * @return 指定类型的连接池列表
     */
    public IPool[] list(String o_sPoolTypeName);

    /**
     * 列出复杂连接池
     * @param o_sPoolName 复杂连接池名称
     */
    public IPool[] listComplexPools(String
        o_sPoolName);

    /**
     * 列出复杂连接池的名称
     * @return 复杂连接池的列表
     */
    public String[] listComplexPoolNames();

    /**
     * 重启所有的连接池
     * @return boolean 是否重启成功
     */
    public boolean restartAllPool();

    /**
     * Name of the configuration file behind this manager, as IConfig.getConfigFileName gives for
     * the config passed to loadPoolConfig.
     */
    public String getConfigFileName();
}
