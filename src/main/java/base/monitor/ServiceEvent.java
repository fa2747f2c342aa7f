package base.monitor;

import base.util.Body;
import base.util.Head;
import base.util.IHook;
import base.util.Result;

import java.util.Date;

public abstract class ServiceEvent implements IHook {
  public ServiceEvent() {

  }

  public Object doSomething(Object obj) {
    // Expects an Object[] of seven entries: name, Head, Body, Result, caller, start Date and end
    // Date. Null entries pass through; a wrong type throws ClassCastException.
    Object[] aTmpObject = ( (Object[]) obj);
    getCallEvent((String) aTmpObject[0], (Head) aTmpObject[1], (Body) aTmpObject[2], (Result) aTmpObject[3], (String) aTmpObject[4], (Date) aTmpObject[5], (Date) aTmpObject[6]);
    // Always returns null.
    return null;
  }

  /**
   *
   * @param serviceName String sSource
   * @param head Head
   * @param body Body
   * @param result Result
   * @param sCaller String "localhost"或"SERVLET"或"EJB"
   * @param startTime Date sCaller为"localhost"时为null，否则为远程调用起始时间
   * @param endTime Date sCaller为"localhost"时为null，否则为远程调用结束时间
   */
  protected abstract void getCallEvent(String serviceName, Head head, Body body, Result result,
                                    String sCaller, Date startTime, Date endTime);
}
