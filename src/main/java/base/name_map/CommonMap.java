/*
 * Singleton name-to-object store with two scopes, a Hashtable shared by the whole process and a
 * HashMap per thread kept in a ThreadLocal; the is_link_thread flag selects the scope. Keys are
 * upper-cased on both write and read, so lookups ignore case, and storing null removes the key.
 * The per-thread map also holds the current HttpSession under a fixed key, so setSession and
 * getSession see each other only on the same thread.
 */
package base.name_map;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

public class CommonMap {
  protected Hashtable map = new Hashtable();
  protected static CommonMap instance = null;
  /**
   * Each thread's HashMap is created lazily on that thread's first write through setObject or
   * setSession.
   */
  protected static ThreadLocal sessionMap = new ThreadLocal();

  /**
   * 默认构造函数，仅允许类内部调用
   */
  private CommonMap() {
  }

  /**
   * 单例方法，该方法将确保在整个程序中只会生成一个实例。此处仅在第一次被调用
   * 时生成实例，初始化程序将在此处被调用。
   * @return 返回本类的一个实例
   */
  public static synchronized CommonMap create() {
    if (instance == null) {
      instance = new CommonMap();
    }
    return instance;
  }

  public Object get(String objName, boolean is_link_thread) {
    if (objName == null) {
      return null;
    }
    if (is_link_thread == true) {
      HashMap threadMap = (HashMap)sessionMap.get();
      // A thread that has never written has no map, so a read returns null without creating one.
      if (threadMap == null) {
        return null;
      }
      return threadMap.get(objName.toUpperCase());
    }
    else {
      return map.get(objName.toUpperCase());
    }
  }

  public void setObject(String objName, boolean is_link_thread, Object obj) {
    if (objName == null) {
      return;
    }
    if (is_link_thread == true) {
      HashMap threadMap = (HashMap)sessionMap.get();
      if (threadMap == null) {
        threadMap = new HashMap();
        sessionMap.set(threadMap);
      }
      if (obj != null) {
        threadMap.put(objName.toUpperCase(), obj);
      }
      else {
        threadMap.remove(objName.toUpperCase());
      }
    }
    else {
      if (obj != null) {
        map.put(objName.toUpperCase(), obj);
      }
      else {
        map.remove(objName.toUpperCase());
      }
    }
  }

  public HttpSession getSession() {
    HashMap threadMap = (HashMap)sessionMap.get();
    if (threadMap != null) {
      return (HttpSession)threadMap.get("Local SessionObject");
    }
    else {
      return null;
    }
  }

  public void setSession(HttpSession session) {
    if (session == null) {
      return;
    }
    HashMap threadMap = (HashMap)sessionMap.get();
    if (threadMap == null) {
      threadMap = new HashMap();
      sessionMap.set(threadMap);
    }
    // This key is not upper-cased, so get() with the same name, which upper-cases it, does not
    // reach the session.
    threadMap.put("Local SessionObject", session);
  }
}
