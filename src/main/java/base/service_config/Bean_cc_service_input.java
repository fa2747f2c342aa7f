/*
 * Mutable record of public fields for one input item of a service. CopySelf returns a new instance
 * with strings null and ints 0, copying nothing.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_input implements Cloneable,Serializable,ICopy 
{
    public String code;
    public String service_name;
    public String extern_code;
    public String input_mean;
    public int input_width;
    public int input_index;
    public String input_type;
    public String child_input;
    public Object CopySelf()
    {
        return new Bean_cc_service_input();
    }
    public Bean_cc_service_input()
    {
    }
}
