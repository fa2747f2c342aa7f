/*
 * Mutable record of public fields for one decode entry of a service; CopySelf returns a fresh
 * instance with all fields null, not a copy.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_auto_decode implements Cloneable,Serializable, ICopy 
{
    public String service_name;
    public String auto_idx;
    public String code;
    public String voice;
    public String filed_code;
    public Object CopySelf()
    {
        return new Bean_cc_service_auto_decode();
    }
    public Bean_cc_service_auto_decode()
    {
    }
}
