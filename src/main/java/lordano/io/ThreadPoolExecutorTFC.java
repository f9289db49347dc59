/*
 * A thread pool executor that logs exceptions escaping calculation tasks and logs a warning once
 * the pool has terminated.
 */
package lordano.io;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Category;

public class ThreadPoolExecutorTFC extends ThreadPoolExecutor
{
  private static final Category logger = Category.getInstance(ThreadPoolExecutorTFC.class);

  public ThreadPoolExecutorTFC(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
  {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
  }

  @Override
  protected void afterExecute(Runnable runnable, Throwable throwable)
  {
    super.afterExecute(runnable, throwable);

    // throwable is non-null only for tasks run through execute. Exceptions from submit are held in
    // the returned Future and never reach this log.
    if (throwable != null)
    {
      logger.error("Uncaught exception when executing calculations", throwable);
    }
  }

  @Override
  protected void terminated()
  {
    // Called once, after shutdown, when all tasks have completed and all workers have exited.
    super.terminated();
    logger.warn("Calculation Thread Pool is terminated");
  }
}
