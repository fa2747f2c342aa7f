package base.monitor;

import base.util.IHook;

import java.util.Date;

/**
 * Turns the generic hook call into getStatusEvent, so subclasses implement only that method.
 */
public abstract class PoolEvent implements IHook {
  public PoolEvent() {

  }

  public Object doSomething(Object obj) {
    // obj must be an Object[] of at least eight entries in this order: Integer type, Date,
    // Boolean, String caller, three Integer sizes, String[][]. A wrong type throws
    // ClassCastException; a null Integer or Boolean throws NullPointerException.
    Object[] aTmpObject = ( (Object[]) obj);
    getStatusEvent( ( (Integer) aTmpObject[0]).intValue(), (Date) aTmpObject[1],
                   ( (Boolean) aTmpObject[2]).booleanValue(), (String) aTmpObject[3],
                   ( (Integer) aTmpObject[4]).intValue(), ( (Integer) aTmpObject[5]).intValue(),
                   ( (Integer) aTmpObject[6]).intValue(), (String[][]) aTmpObject[7]);
    // Always returns null.
    return null;
  }

  /**
   *
   * @param nType int 调用类型:<li>0:startEventLog</li><li>1:commitEventLog</li><li>2:rollbackEventLog</li>
   * @param startDate Date 起始时间：若在startEventLog中记录起始时间，则startDate为空，否则startDate为起始时间
   * @param success boolean true：成功，false：失败
   * @param caller String 调用者
   * @param aliveSize int 当前活动链接数
   * @param freeSize int 当前空闲链接数
   * @param workSize int 当前使用链接数
   * @param aaEvent String[][] 若未开启EventLog，则为null
   */
  protected abstract void getStatusEvent(int nType, Date startDate, boolean success, String caller,
                                         int aliveSize, int freeSize, int workSize,
                                         String[][] aaEvent);
}
