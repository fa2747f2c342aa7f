/*
 * Mutable record of public fields for one result item of a service. CopySelf only constructs a new
 * instance, so strings start null and ints 0 instead of holding this one's values.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_result implements Cloneable,Serializable,ICopy 
{
    public String service_name;
    public String code;
    public String extern_code;
    public String result_mean;
    public int result_index;
    public int result_width;
    public String result_type;
    public String need_decode;
    public String child_result;
    public int txt_type;
    public int local_po;
    public Object CopySelf()
    {
        return new Bean_cc_service_result();
    }
    public Bean_cc_service_result()
    {
    }
}
