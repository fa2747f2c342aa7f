/*
 * Holds the value of one parameter read by ManageConf.
 */
package base.config;

/**
 * <p>
 * Description: 公共参数表(cc_pub_param)中的一个参数项
 */
public class ConfItem {
	public String sPARAM_VALUE = null;

	public ConfItem() {
	}
}
