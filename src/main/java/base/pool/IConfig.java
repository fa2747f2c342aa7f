package base.pool;

/**
 * <p>Title: 配置接口</p>
 */
public interface IConfig
{
    /**
     *  类说明：获取配置文件中指定SECTION的指定KEY值的配置
     *
     */
    public String getValue( String sectionName, String keyName );

    /**
     * 类说明：按序号获取一个section内的配置
     *
     */
    public String getValue( String sectionName, int index );

    /**
     *  类说明：获得节的个数
     *
     */
    public int getNum( String sectionName );

    /**
     *  重新载入该配置文件句柄
     *
     */
    public boolean reload();

    /**
     * 返回该页配置名称
     *
     */
    public String getConfigName();

    /**
     * 返回该页配置所对应的文件名
     *
     */
    public String getConfigFileName();
}
