/*
 * Mutable record of four public String fields for one result decode entry; CopySelf returns a new
 * all-null instance, not a copy.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_result_decode implements Cloneable, Serializable, ICopy 
{
    public String service_name;
    public String code;
    public String value;
    public String filed_code;
    public Object CopySelf()
    {
        return new Bean_cc_service_result_decode();
    }
    public Bean_cc_service_result_decode()
    {
    }
}
