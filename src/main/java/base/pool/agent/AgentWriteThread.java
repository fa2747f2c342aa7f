/*
 * Worker thread that runs one AgentProcessObject at a time. addRun claims the thread by setting
 * busy under the lock, stores the task and wakes the thread. run waits on the thread's own
 * monitor, calls callService (or onErrordo on failure), then clears the task and busy. It repeats
 * this while the accept thread stays active.
 */
package base.pool.agent;

import base.logger.SimpleLogger;

public class AgentWriteThread extends Thread
{
  protected static SimpleLogger logger = SimpleLogger.getInitLogger(AgentWriteThread.class);
  private static int thread_num = 0;
  AgentProcessObject processObject;
  AgentService.AcceptThread acceptThread;
  /**
   * The literal is interned, so every instance of this class locks on the same object.
   */
  String lock = "lock";
  protected boolean busy = false;

  public AgentWriteThread(AgentService.AcceptThread acceptThread)
  {
    this.acceptThread = acceptThread;
    thread_num += 1;
    this.setName("Agent_Write_Thread_" +
      thread_num);
  }

  public boolean addRun(AgentProcessObject processObject)
  {
    synchronized(this.lock)
    {
      if(this.busy)
      {
        // Returns false while a task is running, which leaves the caller to choose another thread.
        return false;
      }
      this.busy = true;
    }
    if(processObject != null)
    {
      this.processObject = processObject;
    }
    synchronized(this)
    {
      this.notify();
    }
    return true;
  }

  public synchronized void release(long time)
  {
    try
    {
      // Waits only while no task has been stored, so a task added before the wait begins is not
      // lost. The timeout lets run recheck isActive.
      if(this.processObject == null)
      {
        this.wait(time);
      }
    }
    catch(InterruptedException ex)
    {
    }
  }

  public void run()
  {
	  busy = false;
	  logger.info("write thread start....");
		  while(acceptThread.isActive)
		  {
			  try
			  {
				  release(20000);
				  if (busy && processObject!=null)
				  {
					  try
					  {
						  processObject.callService();
					  }
					  catch(Exception ex2)
					  {
						  processObject.onErrordo(ex2);
					  }
					  processObject = null;
					  synchronized(lock)
					  {
						  busy = false;
					  }
				  }
			  }
			  catch(Exception ex1)
			  {
			  }
		  }
		  logger.info("write thread stop....");
	  }
}
