/*
 * Copies servlet request parameters onto the fields of obj: for each parameter, the first field
 * row from ClassMsg (type in column 1, name in column 2) whose name matches case-insensitively
 * gets the value through ClassMsg.setValueByName. Values for int/Integer, Date and StringBuffer
 * fields are converted first.
 */
package base.util;

import java.util.Enumeration;

import javax.servlet.ServletRequest;

public class SetDataBean{
  public SetDataBean(){
  }
  
  public static boolean setData(ServletRequest request,Object obj){
    try{
      Object[][] setAttributes=ClassMsg.getFieldMsgs(obj.getClass(),obj,1);
      Enumeration params = request.getParameterNames();
      String paramName=null;
      Object value=null;
      while (params.hasMoreElements()) {
    	paramName= (String) params.nextElement();	
    	value= request.getParameter(paramName);
        for (int i=0;i<setAttributes.length;i++){
          String fieldName=(String)setAttributes[i][2];
          String fieldType=(String)setAttributes[i][1];
          if(fieldName.equalsIgnoreCase(paramName)){
        	// A non-numeric value becomes 0 instead of ending the copy; every other field type
        	// receives the raw String.
        	if((fieldType.equals("int")||fieldType.equals("java.lang.Integer"))&&value!=null){
            	try{
            		value=new Integer(((String)value).trim());
            	}catch(NumberFormatException e){
            		value=new Integer("0");
            	}
            } 
        	if(fieldType.equals("java.util.Date")&&value!=null){
        		value=DateTime.getDate(((String)value));
        	} 
        	if(fieldType.equals("java.lang.StringBuffer")&&value!=null){
        		value=new StringBuffer((String)value);
        	} 
            ClassMsg.setValueByName(fieldName,obj,value);
            break;
          }
        }
      } 
    }catch(Exception e){
      // Any exception in lookup, conversion or setting gives false, and fields set before it keep
      // their new values.
      return false;
    }
    return true;
  }
}
