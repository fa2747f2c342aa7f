/*
 * Serializable record of one error entry: code, language, category, level, user text, technical
 * text and handling advice. The getter and setter pairs expose error_num as a String and convert
 * it to and from the int field; CopySelf makes an independent copy by serializing and
 * deserializing the object.
 */
package base.util;

import base.db.ICopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Bean_cc_error_info implements Cloneable,Serializable, ICopy
{
	public int error_num;
	public String lang_type;
	public String error_cat;
	public String error_lev;
	public String error_for_user;
	public String error_for_tech;
	public String handle_method;

	/**
	 * Returns the decimal text of error_num, e.g. 101001 becomes "101001".
	 */
	public String getError_num() {
		return Integer.toString(error_num);
	}
	/**
	 * Text that is not a valid integer, such as "abc" or null, is ignored and error_num keeps its
	 * previous value.
	 */
	public void setError_num(String error_num) {
		try
		{
			this.error_num = Integer.parseInt(error_num);
		}
		catch(Exception ex)
		{
			
		}
		
	}
	public String getLang_type() {
		return lang_type;
	}
	public void setLang_type(String lang_type) {
		this.lang_type = lang_type;
	}
	public String getError_cat() {
		return error_cat;
	}
	public void setError_cat(String error_cat) {
		this.error_cat = error_cat;
	}
	public String getError_lev() {
		return error_lev;
	}
	public void setError_lev(String error_lev) {
		this.error_lev = error_lev;
	}
	public String getError_for_user() {
		return error_for_user;
	}
	public void setError_for_user(String error_for_user) {
		this.error_for_user = error_for_user;
	}
	public String getError_for_tech() {
		return error_for_tech;
	}
	public void setError_for_tech(String error_for_tech) {
		this.error_for_tech = error_for_tech;
	}
	public String getHandle_method() {
		return handle_method;
	}
	public void setHandle_method(String handle_method) {
		this.handle_method = handle_method;
	}
	private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }	
    /**
     * Round-trips through in-memory Java serialization, so the copy shares no objects with this
     * one; any failure yields null instead of an exception.
     */
    public Object CopySelf()
    {
    	try
    	{
    		ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (Bean_cc_error_info)oi.readObject();
    	}
    	catch(Exception ex)
    	{
    		return null;
    	}
    }
}
