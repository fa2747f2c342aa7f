/*
 * Mutable record of public String fields for one result code of a service; CopySelf returns a new
 * all-null instance rather than a copy.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_result_code implements Cloneable, Serializable, ICopy 
{
    public String service_name;
    public String result_code;
    public String result_vox;
    public String next_flow;
    public String result_value;
    public String result_mean;
    public Object CopySelf()
    {
        return new Bean_cc_service_result_code();
    }
    public Bean_cc_service_result_code()
    {
    }
}
