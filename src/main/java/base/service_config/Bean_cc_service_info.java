/*
 * Mutable record of public String fields describing one service; its only method, CopySelf, builds
 * a new instance whose fields are all null rather than copying this one's values.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_info implements Cloneable,Serializable,ICopy 
{
    public String service_name;
    public String extern_name;
    public String extern_key;
    public String remark;
    public String service_type;
    public String default_vox;
    public String pool_name;
    public String reserved;
    public String extern_function_id;
    public Object CopySelf()
    {
        return new Bean_cc_service_info();
    }
    public Bean_cc_service_info()
    {
    }
}
