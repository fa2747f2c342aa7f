/*
 * Keeps a one-way mapping from source names to destination names in a Hashtable that subclasses
 * such as PoolMap inherit. Adds and removals catch and log any failure instead of throwing.
 * Lookups and listing return null on failure. Each source name maps to at most one destination,
 * and adding the same name again replaces the old one.
 */
package base.name_map;

import base.logger.SimpleLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 管道名的MAP
 */
public class NameMap {

  protected Hashtable map = new Hashtable();

  // The logger is always bound to NameMap, subclasses included.
  protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(NameMap.class);
  
  /**
   * 构造函数
   */
  protected NameMap() {
  }

  /**
   * 如果异常或者sSourceName理解不能返回null
   */
  public String mapToName(String sSourceName) {
    try {
      // Hashtable throws NullPointerException on a null key, so a null name falls into the catch
      // and returns null, the same as an unknown name.
      String sDestName = (String) map.get(sSourceName);
      return sDestName;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * 加入一个新的sName的字串，如果已经对应一个
   * 去的名字，原来的名字被替换掉
   */
  public void addMap(String sSourceName, String sDestName) {
    try {
      map.put(sSourceName, sDestName);
    } catch (Exception ex) {
      mLogger.error(getClass().getName() + " Error:", ex);
    }
  }

  /**
   * 类似于addMap(String sSourceName, String sDestName)，多个源名对应同一个目的名
   */
  public void addMap(String[] aSourceNames, String sDestName) {
    try {
      for (int i = 0; i < aSourceNames.length; i++) {
        // A null element throws partway through the loop; the names before it stay mapped and the
        // error is only logged.
        map.put(aSourceNames[i], sDestName);
      }
    } catch (Exception ex) {
      mLogger.error(getClass().getName() + " Error:", ex);
    }
  }

  /**
   * 把一个字串从列表中去掉
   */
  public void removeMap(String sSourceName) {
    try {
      map.remove(sSourceName);
    } catch (Exception ex) {
      mLogger.error(getClass().getName() + " Error:", ex);
    }
  }

  /**
   * 从列表中去掉多个字串
   */
  public void removeMap(String[] aSourceNames) {
    try {
      for (int i = 0; i < aSourceNames.length; i++) {
        mLogger.info("name maping:" + aSourceNames[i]);
        map.remove(aSourceNames[i]);
      }
    } catch (Exception ex) {
      mLogger.error(getClass().getName() + " Error:", ex);
    }
  }

  /**
   * 得到名字列表，返回的String[][]前者为源名已为目的名
   * 如果有任何异常或者list中没有元素返回null
   */
  public String[][] listMap() {
    try {
      Vector vt = new Vector();
      Enumeration list1 = map.elements();
      Enumeration list2 = map.keys();

      while (list1.hasMoreElements()) {
        String sDestName = (String) list1.nextElement();
        // Keys and values are read in step, which pairs them correctly because Hashtable walks
        // both enumerations in the same table order.
        String sSourceName = (String) list2.nextElement();
        String[] aTemp = {sSourceName, sDestName};
        vt.add(aTemp);
      }

      if (vt.size() == 0) {
        // An empty map returns null rather than a zero-length array, so callers must check for
        // null.
        return null;
      }

      String[][] aaResult = new String[vt.size()][2];
      for (int i = 0; i < vt.size(); i++) {
        aaResult[i] = (String[]) vt.elementAt(i);
      }

      return aaResult;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * 清空
   */
  public void clear() {
    map.clear();
  }
}
