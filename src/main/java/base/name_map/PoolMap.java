/*
 * One name map for pools, created lazily by create() under the class lock so that concurrent first
 * calls still share a single instance.
 */
package base.name_map;

/**
 * 用于缓存了Pool的名字对应。
 */
public class PoolMap extends NameMap
{
    private static PoolMap instance = null;

    /**
     * 用于构造的一个protected方法，保证用户的访问形式必须是create
     * single() instnace
     */
    protected PoolMap()
    {
        super();
    }

    /**
     * 返回唯一的一个PoolMap的instance
     */
    public static synchronized PoolMap create()
    {
        if (instance == null)
        {
            instance = new PoolMap();
        }

        return instance;
    }
}
