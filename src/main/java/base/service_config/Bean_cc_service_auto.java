/*
 * Mutable record of public fields describing one auto row of a service, with no logic beyond an
 * ICopy factory method.
 */
package base.service_config;

import base.db.ICopy;

import java.io.Serializable;

public class Bean_cc_service_auto implements Cloneable,Serializable, ICopy
{
    public String service_name;
    public int auto_idx;
    public String position_name;
    public int row_idx;
    public int col_idx;
    public int filter_type;
    public int filter_col_idx;
    public String filter_content;
    public String prefix_vox;
    public String suffix_vox;
    public String need_decode;
    public String remark;
    public String play_zero_vox;
    public int voice_type;
    /**
     * Returns a new instance with all fields null or 0; nothing is copied from this one.
     */
    public Object CopySelf()
    {
        return new Bean_cc_service_auto();
    }
    public Bean_cc_service_auto()
    {
    }
}
