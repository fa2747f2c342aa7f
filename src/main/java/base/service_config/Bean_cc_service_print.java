/*
 * Mutable record of public fields for one print item of a service, holding no logic of its own.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_print implements Cloneable,Serializable,ICopy 
{
    public String service_name;
    public int print_idx;
    public String print_name;
    public int print_width;
    public String position_name;
    public int col_idx;
    public String prefix_txt;
    public String suffix_txt;
    public String need_decode;
    public String remark;
    public String is_title;
    public int row_idx;
    public int config_type;
    public String filter_content;
    /**
     * Gives a new instance with strings null and ints 0; no field of this one is carried over.
     */
    public Object CopySelf()
    {
        return new Bean_cc_service_print();
    }
    public Bean_cc_service_print()
    {
    }
}
