/*
 * Base for session beans that expose several named services through one call entry point. A
 * subclass's ejbCreate must call initEvent, which stores the context and runs init. init frees any
 * earlier instance registered under the first service name, registers this bean and its bean class
 * name in LocalMap, registers its home class, remote class and JNDI name in EjbMap, then calls
 * load_Error. call looks the name up in the doDeclareServices table and delegates to the matching
 * IServiceImp. It then passes the timing and result to the instance hook or, if none is set, to
 * the global hook.
 */
package base.service;

import base.logger.SimpleLogger;
import base.name_map.EjbMap;
import base.name_map.LocalMap;
import base.util.Body;
import base.util.Head;
import base.util.IHook;
import base.util.IService;
import base.util.Result;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.SessionContext;

/**
 * <p>
 * Description:
 * 服务器端EJB Bean基类，
 * 所有EJB Bean 的 ejbCreate方法，必须调用此类的initEvent函数
 * 且参数不能变
 */


public abstract class BaseService implements IService
{

    /**
     * Set by initEvent; stays null until then.
     */
    protected Date dtCreate = null;


    private SessionContext context = null;

    private IHook hook = null;
    /**
     * Shared by all instances, so the constructor loads the Error_desc table once; later
     * constructions see the flag and skip it.
     */
    private static boolean bLoadError = false;

    /**
     * Used only when the instance hook is null, since the instance hook takes priority in doHook.
     */
    public static IHook gloabHook = null;





    //启动日志
    static protected SimpleLogger mLogger = SimpleLogger.getInitLogger(BaseService.class);


    protected BaseService()
    {
        if (bLoadError == false){
            bLoadError = true;
            // Constructing Error_desc forces its class initialisation, whose static field
            // initializer writes this package's error codes to the database.
            new Error_desc();

        }
    }

    /**
     * 实现Hook的调用
     * @param sServiceName String
     * @param head Head
     * @param body Body
     * @param result Result
     * @param dtBegin Date
     */
    private void doHook(String sServiceName,Head head,Body body,Result result,Date dtBegin){
        try{
            // The array holds, in order: service name, head, body, result, an empty string, start
            // time and end time. Exceptions from the hook are discarded, so the caller of call
            // still gets its result.
            if (hook != null || gloabHook != null) {
                Object[] aTempHookObject = new Object[7];
                aTempHookObject[0] = sServiceName;
                aTempHookObject[1] = head;  //这里head应该是参数
                aTempHookObject[2] = body;
                aTempHookObject[3] = result;
                aTempHookObject[4] = "";
                aTempHookObject[5] = dtBegin;
                aTempHookObject[6] = new Date();
               if (hook != null){
                hook.doSomething(aTempHookObject);
               }else{
                   gloabHook.doSomething(aTempHookObject);
               }

            }
        }catch(Exception ex){
            ;
        }
    }
    /**
     * 这里一定要注意，BaseService是没有ejbCreate函数的，所以，必须要在子类的ejbCreate函数中调用该类的initEvent函数
     */
    private void init() {
        try {

            String[] aService = this.getServiceNames();

            //释放对应服务

            try {

               // Only the first declared name is checked. For names [svcA, svcB], the instance
               // currently mapped to svcA gets free() before this bean replaces it under both
               // names.
               if (aService != null) {

                    IService service = LocalMap.create().mapToService(aService[0]);
                    if (service != null) {
                        service.free();
                    }
                }
            } catch (Exception ex) {
            }
            LocalMap.create().addMap(aService, this);

            String sLocalImpBeanName = getImpBeanClassName();
            // A null or blank name, which an override may return, skips the local bean name
            // registration.
            if (sLocalImpBeanName != null && sLocalImpBeanName.trim().length() > 0) {
                mLogger.info(
                    "get localimpbean name is[" + sLocalImpBeanName + "]");
                LocalMap.create().addLocalName(this.getServiceNames(),
                                               sLocalImpBeanName);
            }

           // The home and remote classes come back null when no context was given; see
           // getSessionHomeClass.
           EjbMap.create().addHomeClass(this.getServiceNames(),this.getSessionHomeClass());
           EjbMap.create().addRemoteClass(this.getServiceNames(),this.getRemoteInterfaceClass());
           EjbMap.create().addMap(this.getServiceNames(),doGetJndiName());

           //加载错误
           load_Error();

           if (mLogger.isWarnLevel()){
               StringBuffer sbMsg = new StringBuffer();

               String[] serviceNames = this.getServiceNames();
               // Builds a message such as =====init bean [pkg.MyBean] for service[svcA,svcB]=====,
               // followed by two blank lines.
               sbMsg.append("=====init bean [" + this.getClass().getName()+"] for service["  );
               if (serviceNames != null) {
                   for (int i = 0; i < serviceNames.length; i++){
                       sbMsg.append(serviceNames[i]);
                       if (i < serviceNames.length-1)
                           sbMsg.append(",");
                   }
               }
               sbMsg.append("]=====\r\n\r\n");
               mLogger.warn(sbMsg);
           }
       } catch (Exception ex) {
           mLogger.warn("",ex);
       }
    }

    /**
     * Must run before call so the service maps and error table exist. The context is stored before
     * init because the EjbMap step reads it.
     */
    public void initEvent(SessionContext context){
        this.context = context;
        dtCreate = new Date();
        init();
    }

    public void setStatus(int status)
    {
        return;
    }


    public int getStatus() {
        return 0;
    }

    /**
     * 释放自身的一些资源，每个子类都应该继承该方法
     */
    public void free() {

    }

    public void addHook(IHook hook) {
        this.hook = hook;
    }

    public void removeHook() {
        this.hook = null;
    }

    public Date getCreateDate()
    {
        return this.dtCreate;
    }

    /**
     * 每行的第一列为服务名，第二列为对应的IServiceImp实现
     * {服务名，IServiceImp}
     * @return Object[][]
     */
    protected abstract Object[][] doDeclareServices();

    /**
     * Returns null when the table is null or a first column is not a String, because the exception
     * is caught.
     */
    public String[] getServiceNames()
    {
        try {
            String[] aServiceName = new String[doDeclareServices().length];
            for (int i = 0; i < aServiceName.length; i++) {
                aServiceName[i] = (String) doDeclareServices()[i][0];
            }
            return aServiceName;
        } catch (Exception ex) {
            return null;
        }
    }



    public Result call(String sServiceName,Head head,Body body) throws RemoteException
    {
        try {
            // Linear search on the first column, so when names are duplicated the first matching
            // row wins.
            for (int i = 0; i < doDeclareServices().length; i++) {
               if (doDeclareServices()[i][0].equals(sServiceName)){
                   Date dtBegin = null;
                   // dtBegin stays null when there are no hooks; doHook then returns without
                   // reading it.
                   if (hook != null || gloabHook != null) {
                       dtBegin = new Date();
                   }
                   Result result = ((IServiceImp)doDeclareServices()[i][1]).doCall(head, body);
                   doHook(sServiceName,head,body,result,dtBegin);
                   return result;
               }
           }
        } catch (Exception ex) {
            // A failure inside doCall, or a second column that is not an IServiceImp, becomes a
            // Result carrying code 103011 and its texts from base.pool.Error_desc.
            mLogger.error(base.pool.Error_desc.getErrorDetailByCode(103011)+",捕获错误信息:"+ex.toString(),ex);
            return new Result(103011,base.pool.Error_desc.getErrorDescByCode(103011),base.pool.Error_desc.getErrorDetailByCode(103011)+",捕获错误信息:"+ex.toString());

        }
        mLogger.error("本服务实例(" + this.getClass().getName() + ")没有实现服务[" +
                sServiceName + "]，服务与池绑定可能有错");
        // Reached only when no row matches. Code 102001 is this package's Error_desc entry.
        return new Result(Error_desc.ERROR_CODE_1,Error_desc.getErrorDescByCode(Error_desc.ERROR_CODE_1),"本服务实例(" + this.getClass().getName() + ")没有实现服务[" +
                sServiceName + "]，服务与池绑定可能有错");

    }

    private Class getSessionHomeClass(){
      try{
        if (context == null)
          return null;



        return this.context.getEJBHome().getEJBMetaData().getHomeInterfaceClass();
      }catch(Exception ex){
        mLogger.warn("",ex);
        return null;
      }
  }

  private Class getRemoteInterfaceClass(){
    try{
      if (context == null)
        return null;

      return this.context.getEJBHome().getEJBMetaData().getRemoteInterfaceClass();
    }catch(Exception ex){
      mLogger.warn("",ex);
      return null;
    }
  }


  public String getImpBeanClassName(){
      return this.getClass().getName();
  }

  protected abstract String doGetJndiName();

  protected abstract void load_Error();

}
