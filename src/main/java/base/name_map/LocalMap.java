/*
 * Singleton registry that maps service names to IService instances and, in a second Hashtable, to
 * class-name strings. The registration methods skip null or blank names and null values, and
 * removal drops a name from both tables. listMap reports each registered service as a pair of its
 * name and the runtime class name of its instance. MonitorManager reaches services through
 * mapToService to attach or detach their hooks.
 */
package base.name_map;

import base.util.IService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LocalMap {
  private static LocalMap instance = null; //本类实例
  protected Hashtable map = new Hashtable(); //service number <--> service instance
  protected Hashtable local_name_map = new Hashtable();

  private void loadMap() {
  }

  /**
   * 默认构造函数
   */
  protected LocalMap() {
    loadMap();
  }

  public static synchronized LocalMap create() {
    if (instance == null) {
      instance = new LocalMap();
    }
    return instance;
  }

  public IService mapToService(String sSourceName) {
    try {
      // Hashtable.get throws on a null key; the catch turns that into null, the same result as for
      // an unregistered name.
      IService service = (IService)map.get(sSourceName);
      return service;
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Only the service table is checked, so a name present only in local_name_map counts as absent.
   */
  public boolean isExsist(String serviceName) {
    if (serviceName == null) {
      return false;
    }
    if (map.get(serviceName) != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public void addMap(String sSourceName, IService service) {
    try {
      // A name that is empty after trimming, such as "  ", is rejected, but an accepted name is
      // stored untrimmed, so " a" and "a" are separate keys.
      if (sSourceName == null || sSourceName.trim().length() <= 0) {
        return;
      }
      if (service == null) {
        return;
      }

      map.put(sSourceName, service);
    }
    catch (Exception ex) {
    }
  }

  public void addLocalName(String sSourceName, String sClassName) {
    try {
      // Null or blank names and a null class name are ignored, as in the array overload.
      if (sSourceName != null && sSourceName.trim().length() > 0 && sClassName != null) {
        local_name_map.put(sSourceName, sClassName);
      }
    }
    catch (Exception ex) {
    }
  }

  public void addLocalName(String[] aSourceNames, String sClassName) {
    try {
      for (int i = 0; i < aSourceNames.length; i++) {
        // Bad entries are skipped one by one, so valid names in the same array are still
        // registered; a null array throws and is swallowed.
        if (aSourceNames[i] == null || aSourceNames[i].trim().length() == 0) {
          continue;
        }
        if (sClassName == null) {
          continue;
        }
        local_name_map.put(aSourceNames[i], sClassName);
      }
    }
    catch (Exception ex) {
    }
  }

  public String mapToLocalName(String sSourceName) {
    try {
      String sClassName = (String) local_name_map.get(sSourceName);
      return sClassName;
    }
    catch (Exception ex) {
      return null;
    }
  }

  public void addMap(String[] aSourceNames, IService service) {
    try {
      for (int i = 0; i < aSourceNames.length; i++) {
        if (aSourceNames[i] == null || aSourceNames[i].trim().length() == 0) {
          continue;
        }
        if (service == null) {
          continue;
        }
        map.put(aSourceNames[i], service);
      }
    }
    catch (Exception ex) {
    }
  }

  public void removeMap(String sSourceName) {
    try {
      map.remove(sSourceName);
      local_name_map.remove(sSourceName);
    }
    catch (Exception ex) {
    }
  }

  public void removeMap(String[] aSourceNames) {
    try {
      for (int i = 0; i < aSourceNames.length; i++) {
        map.remove(aSourceNames[i]);
        local_name_map.remove(aSourceNames[i]);
      }
    }
    catch (Exception ex) {
    }
  }

  public String[][] listMap() {
    try {
      Vector vt = new Vector();
      // Values and keys are read with two parallel enumerations that are assumed to advance in
      // step, pairing each service with its name.
      Enumeration list1 = map.elements();
      Enumeration list2 = map.keys();

      while (list1.hasMoreElements()) {
        String sDestName = ( ( (IService) list1.nextElement()).getClass()).
            getName();
        String sSourceName = (String) list2.nextElement();
        String[] aTemp = new String[] {sSourceName, sDestName};
        vt.add(aTemp);
      }
      // An empty registry yields null rather than a zero-length array, so callers must check for
      // null.
      if (vt.size() == 0) {
        return null;
      }
      else {
        // With three services the result is 3 by 2, and row i is the {name, class name} array
        // built in the loop, which replaces the inner array allocated here.
        String[][] aaResult = new String[vt.size()][2];
        for (int i = 0; i < vt.size(); i++) {
          aaResult[i] = (String[]) vt.elementAt(i);
        }
        return aaResult;
      }
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Both tables are emptied; the singleton itself stays in place.
   */
  public void clear() {
    map.clear();
    local_name_map.clear();
  }
}
