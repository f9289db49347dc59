/*
 * Lazily builds a static calculation thread pool sized from the max_calc_threads and
 * max_calc_queue properties. getInstance rebuilds it when the previous pool has been shut down.
 * Under DiscardPolicy, a task that arrives when the queue is full and all threads are busy is
 * silently dropped, as is any task submitted after shutdown.
 */
package lordano.io;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import tcp.utils.PropertiesLoaderPLC;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ThreadExecutor
{
  private static ThreadExecutor instance;
  private static int maxThreads = 1;
  private static int coreThreads = 1;
  private volatile int maxQueueLength = 100;
  private static ThreadPoolExecutorTFC pool;
  private static Category logger = Category.getInstance(ThreadExecutor.class);

  private ThreadExecutor()
  {
    RejectedExecutionHandler runPolicy = new ThreadPoolExecutor.DiscardPolicy();

    String maxValue = PropertiesLoaderPLC.getInstance().getProperty("max_calc_threads");

    // Only the exact text "0" is screened here; "0.0" parses to 0 and still reaches the CPU-core
    // fallback below.
    if ((maxValue != null) && (!StringUtils.isEmpty(maxValue)) && (!maxValue.equals("0"))) {
      maxThreads = (int)UtilsLeo.stringToDouble(maxValue);
    }
    else {
      maxThreads = 0;
    }

    // A missing, empty or zero value is replaced by the corrected CPU core count.
    if (maxThreads <= 0)
    {
      maxThreads = UtilsLeo.getCorrectedCPUCores();
      if (maxThreads <= 0) {
        maxThreads = 1;
      }
    }
    // Example: 4 maximum threads give 3 core threads. The fourth thread is created only when the
    // queue is full and ends after 3000 ms idle. With 1 maximum thread, coreThreads keeps its
    // current value.
    if (maxThreads > 1) {
      coreThreads = maxThreads - 1;
    }

    maxValue = PropertiesLoaderPLC.getInstance().getProperty("max_calc_queue");

    int queueLength;
    // A value that parses to 0 falls back to 100; for example, "250" gives a queue of 250.
    if ((maxValue != null) && (StringUtils.isNotEmpty(maxValue)) && ((queueLength = (int)UtilsLeo.stringToDouble(maxValue)) != 0))
      this.maxQueueLength = queueLength;
    else {
      this.maxQueueLength = 100;
    }

    logger.info("MAXIMUM POOL SIZE=" + this.maxQueueLength);

    pool = new ThreadPoolExecutorTFC(coreThreads, maxThreads, 3000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(this.maxQueueLength), new CalculationThreadFactory(), runPolicy);
    // Starts one core thread before any task arrives.
    pool.prestartCoreThread();

    logger.info("Started Thread Executor: Core Threads=" + coreThreads + "; Max Threads=" + maxThreads + "; Max Queue=" + this.maxQueueLength);
  }

  public int getMaxQLength() {
    return this.maxQueueLength;
  }

  /**
   * A null or shut-down pool leads to a new instance that replaces the static pool; otherwise the
   * existing instance is returned.
   */
  public static ThreadExecutor getInstance() {
    if ((pool == null) || (pool.isShutdown()))
    {
      instance = new ThreadExecutor();
    }
    return instance;
  }

  public ThreadPoolExecutor getThreadPool()
  {
    return pool;
  }

  /**
   * Configures logging, builds the executor and prints its queue length.
   */
  public static void main(String[] args)
  {
    Handler.instance().configureLog();

    ThreadExecutor exec = getInstance();
    int mqlength = exec.getMaxQLength();
    System.out.println("Max queue length=" + mqlength);
  }
}
