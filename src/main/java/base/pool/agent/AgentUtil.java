/*
 * Sends and receives Java-serialized objects over sockets, framing each one as a 10-byte ASCII
 * length header padded with spaces, followed by that many serialized bytes. Each deserialization
 * applies the shared ObjectInputFilter. When the caller's class loader is not an ancestor of this
 * class's loader, a copy of this class is defined under the caller's loader through
 * AgentExtLoader, cached per loader in the table, and called by reflection, so that the classes in
 * the stream resolve against the caller's loader. Socket creation and URL splitting helpers are
 * also provided.
 */
package base.pool.agent;

import base.logger.SimpleLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

public class AgentUtil
{
  protected static SimpleLogger logger = SimpleLogger.getInitLogger(AgentUtil.class);
  public final static String ECHO_OK = "ECHO_OK";
  public final static String ECHO_UNKNOWN = "ECHO_UNKNOWN";
  public final static String THREAD_FULL = "THREAD_FULL";
  public final static String REQ_NAME = "XY_AGENTREQ";
  public final static int DATA_SIZE_LENGTH = 10;
  public final static int BUFFERSIZE = 4096;
  //max keep-alive time(ms)
  public final static long MAX_KEEP_ALIVE_TIME = 1000*60*2;
  public final static String HEAD_NAME = "HEAD_NAME";
  public final static String SERVICE_NAME = "SERVICE_NAME";
  public final static String BODY_NAME = "BODY_NAME";
  public final static String RETUREN_OBJECT_NAME = "RETUREN_OBJECT_NAME";
  public final static int MAX_READ_HEAD_TIME_OUT = 100;
  public final static int MAX_DISPATCH_THREAD_NUM = 3;
  //classes accepted when an object is read; the system property agent.serialFilter
  //(an ObjectInputFilter pattern) replaces the list
  public final static String SERIAL_FILTER = System.getProperty("agent.serialFilter",
    "java.lang.*;java.util.*;java.math.*;java.sql.*;base.**;business.**;!*");
  /**
   * Built once when the class initializes; a copy of this class defined by AgentExtLoader runs its
   * own static initializer, so it gets its own filter and its own table.
   */
  private final static ObjectInputFilter filter = ObjectInputFilter.Config.createFilter(SERIAL_FILTER);

  /**
   * Maps a class loader to an instance of this class defined under that loader, so each foreign
   * loader needs only one class definition.
   */
  private static Hashtable table = new Hashtable();

  /**
   * Walks child's parent chain and returns true once a loader equals parent. The walk stops at the
   * system class loader, which is compared before stopping, so a parent above the system loader is
   * never found.
   */
  public static boolean isChild(ClassLoader parent,ClassLoader child)
  {
    boolean isFind = false;
    ClassLoader systemCl = ClassLoader.getSystemClassLoader();
    while(!isFind)
    {
      if(child.equals(parent))
      {
        isFind = true;
        break;
      }
      if(systemCl.equals(child))
      {
        break;
      }
      child = child.getParent();
    }
    return isFind;
  }

  public static byte[] writeObjectBytes(Object obj)
    throws Exception
  {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    ObjectOutputStream oo = new ObjectOutputStream(bo);
    oo.writeObject(obj);
    byte[] aSend = bo.toByteArray();
    oo.close();
    bo.close();
    return aSend;
  }

  private static Object readObject(byte[] aRecv)
    throws Exception
  {
    ByteArrayInputStream bi = new ByteArrayInputStream(aRecv);
    ObjectInputStream oi = new ObjectInputStream(bi);
    oi.setObjectInputFilter(filter);
    Object obj = oi.readObject();
    oi.close();
    return obj;
  }

  public static Object readObject2(byte[] aRecv)
    throws Exception
  {
    ByteArrayInputStream bi = new ByteArrayInputStream(aRecv);
    ObjectInputStream oi = new ObjectInputStream(bi);
    oi.setObjectInputFilter(filter);
    Object obj = oi.readObject();
    oi.close();
    return obj;
  }

  /**
   * Reads a single object from the buffer and closes the stream afterwards; it is public because
   * invoke calls it by reflection on a copy of this class.
   */
  public static Object readObject3(AgentInputBuffer in)
    throws Exception
  {
    ObjectInputStream oi = new ObjectInputStream(in);
    oi.setObjectInputFilter(filter);
    Object obj = oi.readObject();
    oi.close();
    return obj;
  }

  public static Object readObjectInputStream(AgentInputBuffer in,Object obj)
    throws Exception
  {
    ClassLoader child = AgentUtil.class.getClassLoader();
    // A Class argument supplies its own loader; any other object supplies the loader of its
    // runtime class.
    ClassLoader parent = (obj instanceof Class ? (Class)obj : obj.getClass()).getClassLoader();
    logger.debug("child(" + AgentUtil.class + ")" + child + "\r\n" +
      "parent(" + obj.getClass() + ")" + parent);
    if(isChild(parent,child))
    {
      logger.debug("classloader[" + obj.getClass() + "] is parent of [" + AgentUtil.class +
        "] classloader");
      return readObject3(in);
    }
    logger.debug("classloader[" + obj.getClass() + "] is not parent of [" + AgentUtil.class +
      "] classloader");
    Object agentUtil = table.get(parent);
    if(agentUtil == null)
    {
      // The lookup is repeated inside the lock so that two threads missing together still define
      // only one copy per loader.
      synchronized(table)
      {
        agentUtil = table.get(parent);
        if(agentUtil == null)
        {
          AgentExtLoader extLoader = new AgentExtLoader(parent);
          Class clazz = extLoader.addClass(AgentUtil.class.getName(), AgentExtLoader.findClassData(
            AgentUtil.class));
          // Parent-first is switched on only after this class has been added, so that this class
          // comes from the added bytes while every other class it references resolves through the
          // parent loader first.
          extLoader.setParentFirst(true);
          agentUtil = clazz.newInstance();
          table.put(parent, agentUtil);
        }
      }
    }
    // The cached instance belongs to a different Class object than this one, so it cannot be cast
    // and is reached by reflection instead.
    return invoke(agentUtil,"readObject3",new Object[]{in});
  }

  public static Object readObjectBytes(byte[] aRecv)
    throws Exception
  {
    ClassLoader child = AgentUtil.class.getClassLoader();
    // The thread context loader decides here, where the stream variant uses the loader of the
    // given object.
    ClassLoader parent = Thread.currentThread().getContextClassLoader();
    logger.debug("child(AgentUtil classloader)" + child + "\r\n" +
      "parent(Thread.currentThread().getContextClassLoader())" + parent);
    if(isChild(parent,child))
    {
      logger.debug("currentThread classloader is parent of AgentUtil classloader");
      return readObject(aRecv);
    }
    logger.debug("currentThread classloader is not parent of AgentUtil classloader");
    Object agentUtil = table.get(parent);
    if(agentUtil == null)
    {
      synchronized(table)
      {
        agentUtil = table.get(parent);
        if(agentUtil == null)
        {
          AgentExtLoader extLoader = new AgentExtLoader(parent);
          Class clazz = extLoader.addClass(AgentUtil.class.getName(), AgentExtLoader.findClassData(
            AgentUtil.class));
          extLoader.setParentFirst(true);
          agentUtil = clazz.newInstance();
          table.put(parent, agentUtil);
        }
      }
    }
    // readObject2 has the same body as the private readObject; invoke never calls setAccessible,
    // so only a public method can be reached on the copy.
    return invoke(agentUtil,"readObject2",new Object[]{aRecv});
  }

  /**
   * Always deserializes with this class's own loader, skipping the loader comparison.
   */
  public static Object readObjectBytesNoConvert(byte[] aRecv)
    throws Exception
  {
    return readObject(aRecv);
  }

  public static Socket createSocket(String server,int port,int time_out)
    throws Exception
  {
    Socket socket = new Socket();
    InetSocketAddress address = new InetSocketAddress(server,port);
    try
    {
      // Looks for a declared field of InetSocketAddress whose name matches hostName in any case,
      // and stores the given server string in it. Any reflection error is ignored, and the
      // connection goes ahead with the address as it was built.
      Field[] fields = address.getClass().getDeclaredFields();
      for(int i = 0;i < fields.length;i++)
      {
        if(fields[i].getName().equalsIgnoreCase("hostName"))
        {
          fields[i].setAccessible(true);
          fields[i].set(address, server);
          break;
        }
      }
    }
    catch(Exception ex3)
    {
    }
    // time_out is the connect timeout in milliseconds; 0 waits without limit.
    socket.connect(address,time_out);
    return socket;
  }

  /**
   * A null stream means the socket's own input stream is used. Every failure closes both the
   * stream and the socket before the exception is rethrown, while success closes them only when
   * isClose is set.
   */
  public static Object readObjectBySocket(Socket socket,InputStream in,
    int timeOut,boolean isClose)
    throws Exception
  {
    try
    {
      socket.setSoTimeout(timeOut);
    }
    catch(Exception ex)
    {
      try
      {
        socket.close();
      }
      catch(Exception ex4)
      {
      }
      throw ex;
    }
    if(in == null)
    {
      in = socket.getInputStream();
    }
    Object obj = null;
    byte[] headData = new byte[DATA_SIZE_LENGTH];
    int recvNum = 0;
    int readNum = 0;
    try
    {
      // read may return fewer bytes than asked for, so the loop continues until 10 bytes have
      // arrived or end of stream is reached.
      while(readNum < DATA_SIZE_LENGTH)
      {
        recvNum = in.read(headData,readNum,DATA_SIZE_LENGTH - readNum);
        if(recvNum < 0)
        {
          break;
        }
        readNum += recvNum;
      }
      if(readNum < DATA_SIZE_LENGTH)
      {
        throw new Exception("read head data[" + new String(headData) +
          "] is wrong ");
      }
      // Example: the header "1234" followed by six spaces trims to "1234", so the body that
      // follows is 1234 bytes. A header that does not parse as a number throws into the catch
      // below, which closes the socket.
      String dataSize = new String(headData).trim();
      int reqSize = Integer.parseInt(dataSize);
      readNum = 0;
      byte[] aRecv = new byte[reqSize];
      while(readNum < reqSize)
      {
        recvNum = in.read(aRecv,readNum,reqSize - readNum);
        if(recvNum < 0)
        {
          break;
        }
        readNum += recvNum;
      }
      if(readNum != reqSize)
      {
        throw new Exception("get data size[" + readNum +
          "] is wrong,not equal request[" + reqSize + "]");
      }
      obj = readObjectBytes(aRecv);
    }
    catch(Exception ex1)
    {
      try
      {
        in.close();
      }
      catch(Exception ex5)
      {
      }
      try
      {
        socket.close();
      }
      catch(Exception ex6)
      {
      }
      throw ex1;
    }
    if(isClose)
    {
      try
      {
        in.close();
      }
      catch(Exception ex2)
      {
      }
      try
      {
        socket.close();
      }
      catch(Exception ex3)
      {
      }
    }
    return obj;
  }

  public static void writeObjectBySocket(Socket socket,OutputStream out,
    Object obj,boolean isClose)
    throws Exception
  {
    try
    {
      if(out == null)
      {
        out = socket.getOutputStream();
      }
      // Example: 1234 serialized bytes give "1234" plus six spaces. The largest int has 10 digits,
      // so the header never exceeds DATA_SIZE_LENGTH.
      byte[] aSend = writeObjectBytes(obj);
      String dataSize = Integer.toString(aSend.length);
      int headSize = dataSize.length();
      for(int i = 0;i < DATA_SIZE_LENGTH - headSize;i++)
      {
        dataSize = dataSize + " ";
      }
      out.write(dataSize.getBytes());
      out.write(aSend);
      out.flush();
    }
    catch(Exception e)
    {
      try
      {
        out.close();
      }
      catch(Exception ex)
      {
      }
      try
      {
        socket.close();
      }
      catch(Exception ex)
      {
      }
      throw e;
    }
    if(isClose)
    {
      try
      {
        out.close();
      }
      catch(Exception ex)
      {
      }
      try
      {
        socket.close();
      }
      catch(Exception ex)
      {
      }
    }
  }

  /**
   * Finds the method among those declared directly on the object's runtime class, using the exact
   * runtime class of each argument as the parameter type. Every element of params must be
   * non-null, and a parameter declared as a supertype of an argument's class does not match.
   */
  public static Object invoke(Object invokeObj,String methodName,
    Object[] params)
    throws Exception
  {
    Class classObj = invokeObj.getClass();
    Class[] parameterTypes = null;
    if(params != null)
    {
      parameterTypes = new Class[params.length];
      for(int i = 0;i < params.length;i++)
      {
        parameterTypes[i] = params[i].getClass();
      }
    }
    Method method = classObj.getDeclaredMethod(methodName,parameterTypes);
    return method.invoke(invokeObj,params);
  }

  public static String[] parseUrl(String url)
    throws Exception
  {
    String[] aResult = {"","","",""};
    int index = url.indexOf("://");
    if(index > 0)
    {
      aResult[0] = url.substring(0,index);
      index += 3;
      if(url.indexOf("/",index) < 0)
      {
        url += "/";
      }
      int next_index = url.indexOf(":",index);
      if(next_index < 0)
      {
        next_index = url.indexOf("/",index);
        aResult[1] = url.substring(index,next_index);
        aResult[2] = "80";
        aResult[3] = url.substring(next_index + 1);
      }
      else
      {
        aResult[1] = url.substring(index,next_index);
        index = next_index + 1;
        next_index = url.indexOf("/",index);
        aResult[2] = url.substring(index,next_index);
        aResult[3] = url.substring(next_index + 1);
      }
    }
    return aResult;
  }
}
