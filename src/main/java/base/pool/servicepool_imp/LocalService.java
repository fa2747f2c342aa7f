/*
 * Runs a named service inside the current process. doCall looks up the implementation for
 * sServiceName in LocalMap and checks whether its class came from the thread's context class
 * loader. If it came from another loader, the pool's attach class name decides the next step:
 * either reload the implementation through the context loader and re-register it, or rebuild the
 * head and body arguments as instances of the service's own loader by copying fields reflectively.
 * When the lookup returns null, sServiceName is loaded as a class name instead, and the new
 * instance is cached in LocalMap.
 */
package base.pool.servicepool_imp;

import base.name_map.LocalMap;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.util.IService;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class LocalService
    extends ServiceObject {
  public LocalService() {
    super();
  }

  /**
   * Binds this object to the pool, turns off the pool's monitoring and hands itself back as the
   * service.
   */
  public IService doCreate(IPool pool) {
    setPool(pool);
    pool.setMonitorStatus(false);
    return this;
  }

  /**
   * A local service needs no connection check, so this always returns true.
   */
  public boolean testService() {
    return true;
  }

  /**
   * copy an object to another
   *
   * @param src Object
   * @param dest Object
   */
  private static void copySrcToDest(Object src, Object dest) {
    // Reads each field declared on src's own class, ignoring superclasses, and skips null values.
    // Each value is written into the public field of dest that has the same name. Fields with no
    // such public counterpart in dest are skipped without error.
    if (src == null || dest == null ) {
      return;
    }
    try {
      //get the field arrays from the class
      Field[] fields = null;
      Class srcClass = src.getClass();
      fields = srcClass.getDeclaredFields();

      if (fields != null) {
        //circum all fields
        for (int i = 0; i < fields.length; i++) {
          // Access is opened for any field whose modifier set is not plain public, so that
          // get(src) can also read private and protected fields.
          if ( (fields[i].getModifiers() != Modifier.PUBLIC)) { //not public enable accessable
            try {
              fields[i].setAccessible(true);
            }
            catch (Exception ex1) {
              ex1.printStackTrace();
            }
          }
          if (!fields[i].getClass().isInterface()) { //not interface
            Object value = null;
            try {
              value = fields[i].get(src);
              if (value == null) {
                continue;
              }
              else { //not null
                Field setF = null;
                try {
                  // getField finds only public fields, including inherited ones. Its
                  // NoSuchFieldException is swallowed, which leaves setF null and skips this
                  // field.
                  setF = dest.getClass().getField(fields[i].getName());
                }
                catch (Exception ex3) {
                }
                if (setF != null) {
                  if ( (setF.getModifiers() != Modifier.PUBLIC)) { //not public enable accessable
                    try {
                      setF.setAccessible(true);
                    }
                    catch (Exception ex1) {
                      ex1.printStackTrace();
                    }
                  }
                  setF.set(dest, value);
                }
              }
            }
            catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }
        }
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * if the class name of object will be converted,
   * then this function will be invoked.
   * @param objects Object[]
   */
  private static void convert(Object[] objects, ClassLoader ejbLoader) {
    // Replaces the elements of objects in place, so the caller's head or body array ends up
    // holding the converted copies. Nulls, Strings and String, byte, long and int arrays are left
    // unchanged.
    if (objects == null || ejbLoader == null ) {
      return;
    }
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] == null) {
        continue;
      }
      if (!objects[i].getClass().isArray()) {
        if (objects[i].getClass().equals(String.class) ||
            objects[i].getClass().equals(int.class)) {
          continue;
        }
        else { //other object
          Object newObj = null;
          try {
            // The class is found by the element's class name through ejbLoader and must have a
            // no-argument constructor. On failure the stack trace is printed and the original
            // element stays in place.
            newObj = (ejbLoader.loadClass(objects[i].getClass().getName())).
                newInstance();
            copySrcToDest(objects[i], newObj);
            objects[i] = newObj;
          }
          catch (Exception ex2) {
            ex2.printStackTrace();
          }
        }
      }
      else { //array
        if (objects[i].getClass().equals(String[].class) ||
            objects[i].getClass().equals(byte[].class) ||
            objects[i].getClass().equals(long[].class) ||
            objects[i].getClass().equals(int[].class)) {
          continue;
        }
        else {
          //get the array length
          int length = Array.getLength(objects[i]);
          if (length == 0) {
            // An empty array is set to null rather than rebuilt, because without a first element
            // there is no class to build the new array from.
            objects[i] = null; //null-array
          }
          else {
            //get the first object
            Object innerObj = Array.get(objects[i], 0);
            Object destObject = null;
            //create the dest 's first object
            try {
              // If the first element is null or cannot be instantiated, the exception is caught
              // and this array is left unconverted.
              destObject = (ejbLoader.loadClass(innerObj.getClass().getName())).
                  newInstance();
            }
            catch (Exception ex1) {
              ex1.printStackTrace();
              continue;
            }
            //create dest object[]
            Object newObj = null;

            try {
              newObj = Array.newInstance(destObject.getClass(), length);
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
            if (newObj != null) { //not fail
              for (int j = 0; j < length; j++) {
                Object srcObj = Array.get(objects[i], j);
                destObject = null;
                try {
                  // If one element fails to instantiate, its slot in the new array stays null and
                  // the loop moves on to the next element.
                  destObject = (ejbLoader.loadClass(srcObj.getClass().getName())).
                      newInstance();
                }
                catch (Exception ex1) {
                	ex1.printStackTrace();
                  continue;
                }
                //copy src to dest
                copySrcToDest(srcObj, destObject);
                //add the dest object to array
                Array.set(newObj, j, destObject);
              }
              objects[i] = newObj;
            }
          }
        }
      }
    }
  }

  /**
   * do the call
   *
   * @return boolean
   */
  protected boolean doCall() {
    try {
      IService service = null;
      if (mLogger.isDebugLevel()) {
        mLogger.debug("start to get real service[" + this.sServiceName + "] imp object");
      }
      // LocalMap keeps the service-name-to-implementation registry that this method reads and, in
      // some paths, updates.
      service = LocalMap.create().mapToService(this.sServiceName);
      if (service != null) {
        //invoke the app and get return result
        if (mLogger.isDebugLevel()) {
          mLogger.debug("getted real service[" + this.sServiceName + "] imp object and start to call this imp object");
        }

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // An implementation loaded by a loader other than the context loader is treated as not
        // local.
        if (!cl.equals(service.getClass().getClassLoader())) {
          //the imp class not a local impl;
          if (mLogger.isDebugLevel()) {
            mLogger.debug("getted real service[" + this.sServiceName + "] imp object is not local obj try to load from local");
          }

          try {
            String attachClassName = pool.getAttachClassName();
         // For EJB_LOCAL_MAP, the local class name is looked up and loaded through the context
         // loader. The new instance replaces the registry entry, so later calls find the local
         // implementation at once.
         if (attachClassName!=null&&attachClassName.equals("EJB_LOCAL_MAP")) {
            String sClassName = LocalMap.create().
                mapToLocalName(this.sServiceName);
            if (sClassName != null) {
              Class.forName(sClassName, true,
                            cl);
              IService new_service = null;

              // Creation and registration happen while holding the lock on the old implementation
              // object.
              synchronized (service) {
                new_service = (IService) Class.forName(sClassName, true, cl).
                    newInstance();
                LocalMap.create().addMap(this.sServiceName, new_service);
                if (mLogger.isDebugLevel()) {
                  mLogger.debug("real service[" + this.sServiceName + "] imp object loaded from local");
                }
                service = new_service;
              }
            }
      	} else if (attachClassName!=null&&attachClassName.equals("EJB_CONVERT")) {
         // For EJB_CONVERT, the foreign implementation is kept, and the argument objects are
         // rebuilt as classes of that implementation's loader.
         ClassLoader ejbLoader=service.getClass().getClassLoader();
         if (this.head != null) {
          Object[] aTemp1 = head.getHead();
          convert(aTemp1,ejbLoader);
         }
         if (this.body != null) {
          //get the attach body object
          Object[] aTemp=body.getAttachBody();
          convert(aTemp,ejbLoader);
         }
      	}
          }
          catch (Exception ex1) {
            // A failure here is only logged. The call below still runs on whichever implementation
            // service refers to at that point.
            mLogger.debug("real service[" + this.sServiceName + "] imp object load fail from local");
          }

        }
        this.result = service.call(this.sServiceName,
                                   this.head, this.body);
        if (mLogger.isDebugLevel()) {
          mLogger.debug("call service[" + this.sServiceName + "] imp object success,result is " + this.result);
        }
        return true;
      }

      try {
        if (mLogger.isDebugLevel()) {
          mLogger.debug("get service[" + this.sServiceName + "] imp object fail and try to other getway");
        }

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // The fallback treats sServiceName itself as a fully qualified class name and loads it
        // through the context loader.
        service = ( (IService) Class.forName(this.sServiceName, true, cl).
                   newInstance());
        LocalMap.create().addMap(this.sServiceName, service);
        if (mLogger.isDebugLevel()) {
          mLogger.debug("get service[" + this.sServiceName + "] imp object success by other way");
        }
        this.result = service.call(this.sServiceName,
                                   this.head, this.body);
        if (mLogger.isDebugLevel()) {
          mLogger.debug("call service[" + this.sServiceName + "] imp object success,result is " + this.result);
        }
        return true;
      }
      catch (Exception ex) {
        if (mLogger.isDebugLevel()) {
          mLogger.debug("get service[" + this.sServiceName + "] imp object fail");
        }
        // Reached when the fallback fails. The result is given code 103010 and a description that
        // names the service, and the detail repeats that description.
        this.result.result_code=103010;
        this.result.result_desc="本地未找到对应的服务["+this.sServiceName+"]";
        this.result.result_detail = this.result.result_desc;
        return false;
      }

    }
    catch (Exception ex1) {
      // Any other exception returns false and leaves the result unchanged.
      return false;
    }
  }

  /**
   * notify connect fail
   */
  public void notifyConnectFail() {
    // Sets status 2; notifyConnectRestore sets it back to 0.
    setStatus(2);
  }

  /**
   * free the object
   */
  public void free() {
  }

  public String[] getServiceNames() {
    return null;
  }

  /**
   * notify connect restore
   */
  public void notifyConnectRestore() {
    setStatus(0);
    // The pool is unlocked only when getPoolSts reports false.
    if (!pool.getPoolSts()) { //lock
      pool.unlockPool();
    }
  }
}
