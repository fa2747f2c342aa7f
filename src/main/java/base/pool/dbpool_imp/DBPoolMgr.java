/*
 * Process-wide, lazily created manager for database pools that supplies DBConfig as its
 * configuration.
 */
package base.pool.dbpool_imp;

import base.name_map.PoolMap;
import base.pool.IConfig;
import base.pool.IPoolMgr;
import base.pool.imp.PoolMgr;

public class DBPoolMgr extends PoolMgr {
    protected static IPoolMgr instance = null;

    private DBPoolMgr() {

    }

    protected IConfig initConfig() {
        return new DBConfig();
    }

    /**
     * Synchronized, so concurrent first calls build one instance and register the DataBaseAccess
     * to DB_Default_System_Pool mapping once.
     */
    public synchronized static IPoolMgr create() {
        if (instance == null) {
            instance = new DBPoolMgr();
            
            PoolMap.create().addMap("DataBaseAccess", "DB_Default_System_Pool");
        }

        return instance;

    }

}
