/*
 * Singleton registry extending NameMap that records a home interface class and a remote interface
 * class per service name, in two separate Hashtables. The array overloads register one class under
 * several names. Both removal methods and clear run the NameMap versions before dropping entries
 * from the two local tables. Lookups return null for names that were never registered.
 */
package base.name_map;

import java.util.Hashtable;

public class EjbMap extends NameMap {

  private static EjbMap instance = null; //本类实例
  private Hashtable home_map = new Hashtable(); //service name <--> Home
  private Hashtable remote_map = new Hashtable(); //service name <--> Remote

  private void loadMap() {
  }

  /**
   * 默认构造函数
   */
  protected EjbMap() {
    // loadMap has an empty body, so a new instance starts with no entries.
    loadMap();
  }

  public static synchronized EjbMap create() {
    if (instance == null) {
      instance = new EjbMap();
    }
    return instance;
  }

  /**
   * Hashtable rejects null keys and values, so a null name or class throws; the exception is
   * swallowed, and names earlier in the array stay registered.
   */
  public void addHomeClass(String[] aServiceName, Class home) {
    try {
      for (int i = 0; i < aServiceName.length; i++) {
        home_map.put(aServiceName[i], home);
      }
    }
    catch (Exception ex) {
    }
  }

  public void addHomeClass(String sServiceName, Class home) {
    try {
      home_map.put(sServiceName, home);
    }
    catch (Exception ex) {
    }
  }

  public void addRemoteClass(String[] aServiceName, Class remote) {
    try {
      for (int i = 0; i < aServiceName.length; i++) {
        remote_map.put(aServiceName[i], remote);
      }
    }
    catch (Exception ex) {
    }
  }

  public void addRemoteClass(String sServiceName, Class remote) {
    try {
      remote_map.put(sServiceName, remote);
    }
    catch (Exception ex) {
    }
  }

  public void removeMap(String sSourceName) {
    try {
      // The parent entry goes first; if super.removeMap throws, the catch also skips both local
      // tables, which are left unchanged.
      super.removeMap(sSourceName);
      home_map.remove(sSourceName);
      remote_map.remove(sSourceName);
    }
    catch (Exception ex) {
    }
  }

  public void removeMap(String[] aSourceNames) {
    try {
      super.removeMap(aSourceNames);
      for (int i = 0; i < aSourceNames.length; i++) {
        home_map.remove(aSourceNames[i]);
        remote_map.remove(aSourceNames[i]);
      }
    }
    catch (Exception ex) {
    }
  }

  public Class getHomeByName(String sServiceName) {
    return (Class)home_map.get(sServiceName);
  }

  public Class getRemoteByName(String sServiceName) {
    return (Class)remote_map.get(sServiceName);
  }

  public void clear() {
    super.clear();
    home_map.clear();
    remote_map.clear();
  }

}
