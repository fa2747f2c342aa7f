/*
 * Message body holding a table of strings plus an optional array of attached objects. Setters
 * accept a full table, one row or one value and wrap the smaller forms into a table; getBody and
 * getAaBody read the same field. CopySelf deep-copies through serialization.
 */
package base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Body implements Cloneable,Serializable 
{
	private String[][] aaBody=null;
	private Object[] attachBody=null;
	public Object[] getAttachBody()
	{
		return attachBody;
	}
	public void setAttachBody(Object[] aObject)
	{
		attachBody = aObject;
	}
	public void setAttachBody(Object obj)
	{
		attachBody = new Object[1];
		attachBody[0] = obj;
	}
	public Body()
	{
		
	}
	public String[][] getBody()
	{
		return aaBody;
	}
	public void setBody(String[][] aaBody)
	{
		this.aaBody = aaBody;
	}
	/**
	 * Null leaves the current table untouched; otherwise the caller's array itself becomes row 0,
	 * so later changes to it show through.
	 */
	public void setBody(String[] aBody)
	{
		if(aBody==null)
			return ;
		this.aaBody = new String[1][aBody.length];
		aaBody[0]=aBody;
	}
	public void setBody(String sBody)
	{
		this.aaBody = new String[1][1];
		aaBody[0][0]=sBody;
	}
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
	private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
	/**
	 * Returns null when serialization fails, for instance when an attached object is not
	 * Serializable.
	 */
	public Body CopySelf()
	{
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
	        ObjectOutputStream oo = new ObjectOutputStream(bo);
	        oo.writeObject(this);
	        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
	        ObjectInputStream oi = new ObjectInputStream(bi);
	        return (Body)oi.readObject();
		}
		catch(Exception ex)
		{
			return null;
		}
		
	}
	public String[][] getAaBody() {
		return aaBody;
	}
	public void setAaBody(String[][] aaBody) {
		this.aaBody = aaBody;
	}
}
