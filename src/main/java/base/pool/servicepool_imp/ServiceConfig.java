package base.pool.servicepool_imp;

import base.logger.SimpleLogger;
import base.pool.IConfig;
import base.util.XmlParse;

import java.io.InputStream;
import java.io.Serializable;

public class ServiceConfig
    implements IConfig, Cloneable, Serializable {
  private final String sConfigFileName = "service_pool.xml";
  private String sFileName = "";
  private XmlParse xml = new XmlParse();
  protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(ServiceConfig.class);
  public ServiceConfig() {
    super();
  }

  public int getNum(String sConfigItemName) {
    return xml.GetNameNum(sConfigItemName);
  }

  /**
   *
   * @param sMasterConfigItemName String
   * @param sChildConfigItemName String
   * @return String
   */
  public String getValue(String sMasterConfigItemName,
                         String sChildConfigItemName) {
    return xml.sGetValueByName(sMasterConfigItemName, sChildConfigItemName);
  }

  /**
   *
   * @param sConfigItemName String
   * @param num int
   * @return String
   */
  public String getValue(String sConfigItemName, int num) {
    return xml.sGetValueByName(sConfigItemName, num);
  }

  /**
   * reload the config file
   *
   * @return boolean
   */
  public boolean reload() {
    return readConfig();
  }

  /**
   * return the config file name
   *
   * @return String
   */
  public String getConfigName() {
    return sConfigFileName;
  }

  /**
   * read the config file
   *
   * @return boolean
   */
  private boolean readConfig() {
    try {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // The context class loader is tried first, then this class's own loader. cl ends up as
      // whichever loader was searched last, so getResource below resolves the URL through that
      // same loader.
      InputStream in = cl.getResourceAsStream(sConfigFileName);
      if (in == null) {
        cl = getClass().getClassLoader();
        in = cl.getResourceAsStream(sConfigFileName);
      }
      boolean bResult = true;
      try {
        if (in == null) {
          mLogger.fatal("\r\nERROR CODE=103001============FIND CONFIG FILE " +
                        sConfigFileName + "FAIL,Not Find!!!!============\r\n");
          return false;
        }
        // Kept only for getConfigFileName(). It stays "" until a load finds the file.
        sFileName = cl.getResource(sConfigFileName).toString();
        mLogger.info("\r\n============LOADING CONFIG FILE " + sConfigFileName +
                     "============\r\n" + sFileName + "\r\n" +
                     "===========================================================\r\n");
      }
      catch (Exception ex1) {
      }
      // A failure while logging the location is ignored, and parsing still goes ahead.
      bResult = xml.bGetXML(in);
      try {
        in.close();
      }
      catch (Exception ex2) {
      }
      if (!bResult) {
        mLogger.fatal("\r\nERROR CODE=103001============LOAD CONFIG FILE " +
                      sConfigFileName + "FAIL,XML ParseFail!!!!============\r\n" +
                      xml.ErrMsg +
                      "===================================================\r\n");
      }
      // False on a missing file, a parse error, or any exception.
      return bResult;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * return the config file real name
   *
   * @return String
   */
  public String getConfigFileName() {
    return sFileName;
  }

}
