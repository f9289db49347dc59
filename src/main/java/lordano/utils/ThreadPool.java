package lordano.utils;

import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.io.TFCRunnable;

/**
 * Fixed-size pool of worker threads.
 * Once the pool is shut down no new jobs are accepted;
 * the next call to instance() creates a new pool.
 */
public class ThreadPool  {
	 
	 private static Category log = Category.getInstance(ThreadPool.class.getName());

  private static Worker[] workers =null;  // array of  Worker threads
  private static boolean shutDown = false;
  private static ThreadPool pool=null;
  
  BusyFlag lock;       // guards the queue
  CondVar workAvailable; // threads wait for this one
  CondVar allDone;       // main threads lock on this one
  
  
  // Requests get added this queue
  Vector queue;

  // To track how many tasks are outstanding
  int pendingCount = 0;  // All tasks
  int groupBase = 0;     // The tasks since group started

  /**
   * The nWorkers argument is not read; the pool always starts five workers, and workers is static,
   * so a new pool replaces the array seen by closePool.
   */
  private ThreadPool(final int nWorkers) {
      lock = new BusyFlag();
      workAvailable = new CondVar(lock);
      allDone = new CondVar(lock);
      queue = new Vector(5);

      workers = new Worker[5];
      for (int i=0; i<5; i++) {
          workers[i] = new Worker(this,i);
          workers[i].start();
      }
  }
  
  /**
   * Get runnables that are already started
   * @param classname
   * @return
   */
  public Runnable[] getRunnableOfType (final String classname) {
	  	
	  	Runnable[] runners=null;
	  	Class c = null;
		try {
			c = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			log.error ("Class "+classname+" is unknown - internal error",e);
		}
	  	if (c != null && workers!=null && workers.length>0) {
		  	for (int i=0; i < workers.length ;i++) {
		  		if (workers[i].current != null) {
		  			Runnable r = workers[i].current.task;
		  			if (c.isInstance(r)) {
		  				runners = (Runnable[])ArrayUtils.add(runners,r);
		  			}
		  		}
		  	}
	  	}
	  return runners;
	}

/**
 * 
 * @return instance of the pool 
 */
public static ThreadPool instance () {
	// Checked once without the lock and again inside it, so two callers racing after shutdown
	// build only one new pool.
	if (pool == null || shutDown) {
		synchronized(ThreadPool.class) {
			if (pool == null || shutDown) {
				pool= new  ThreadPool(5); 
			}
			// Cleared even when another thread already built the pool, so the flag always ends
			// false here.
			shutDown=false;
		}
	}
	
	return pool;
}
public static boolean isPoolAlive () {
	if (pool != null && ! shutDown) {
		return true;
	}
	return false;
}

  /**
   * Worker thread that runs queued requests
   */
  final class Worker extends Thread {
      private ThreadPool owner;
      boolean running = true;  // Used to shut down worker
      Request current;      // Request being processed
      Worker(ThreadPool owner,int index) {
    	  super("ThreadPoolThread"+index);
          this.owner = owner;
      }

      /**
       * This is the worker thread loop
       */
      public final void run() {
          current = null;
          while (running) {
              // Wait for work
              try {
                  owner.lock.getBusyFlag();
                  // Loops so a wakeup with an empty queue goes back to waiting; the queue lock is
                  // held while polling, and cvWait releases it while blocked.
                  while (current==null && running) {
                	  try {
						if(!owner.queue.isEmpty())
						    {   
						    	current = (Request) owner.queue.elementAt(0);
						    	owner.queue.removeElementAt(0);
						    }
                	  }
                	  catch (ArrayIndexOutOfBoundsException e) {
                		  log.error(e);
                		  current=null;//continue
                	  }
                	  catch (ClassCastException e) {
                		  current=null;
                		  log.error(e);
                	  }
                	 
                      if (current==null) {
                          try { 
                        	  // An interrupt ends this worker for good, and the pool then runs
                        	  // with one thread fewer.
                        	  owner.workAvailable.cvWait(); // block until work is queued
                          } catch (InterruptedException e) {
                        	  log.error(e);
                        	  // drop out
                        	  return;
                          }
                      }
                  }
              }
              finally { 
                  owner.lock.freeBusyFlag(); 
              }

              // Set false by closePool or waitForAll(true); a worker woken by the broadcast leaves
              // here and never runs work it did not take.
              if (!running) return; // Drop out of work loop

              // Do the work requested
              try {
                  current.task.run();
              } catch (RuntimeException e) {
                  log.error("Task failed", e);
              }

              // Signal task completion
              // and notify main threads
              try {
                  owner.lock.getBusyFlag();
                  pendingCount--;
                  // Signals when every task is done or when pendingCount falls to groupBase; each
                  // waiter checks its own condition again after waking.
                  if (pendingCount==0 || pendingCount-groupBase == 0) {
                      owner.allDone.cvBroadcast();
                  }
              } finally {
                  owner.lock.freeBusyFlag();
              }

              // Let requester know work is done
              if (current.notifier != null) {
                  // The requester holds this monitor from before enqueue until wait() releases it,
                  // so this notify cannot run before the requester is waiting.
                  synchronized(current.notifier) {
                      current.notifier.notify();
                  }
              }

              current = null; // Loop around and go again
          }
      }
  }

      /**
       * Used to store requests.
       */
      final class Request {
          Runnable task;
          Object notifier;
          Request(Runnable task, Object notifier) {
              this.task = task;
              this.notifier = notifier;
          }
      }


      // *******************************************************************************
      // Methods used by main threads
      // *******************************************************************************

      /**
       * Queues a request and wakes a waiting worker.
       */
      private void enqueue(Runnable r, Object notifier) {
          try {
              lock.getBusyFlag();
              // Queue a request and let a worker handle it
              if(shutDown)
            	  throw new IllegalStateException("Thread Pool Was shut down");
              // A request added after shutdown is refused above, so pendingCount only counts work
              // some worker can still take.
              queue.addElement(new Request(r,notifier));
              pendingCount++;
              workAvailable.cvSignal();
          } finally {
              lock.freeBusyFlag();
          }
      }

      /**
       * Request work. This just queues the work but
       * does not wait for completion
       */
      public void addRequest(Runnable task) {
          enqueue(task,null);
      }

      /**
       * Used to request work. This waits for the
       * work to be complete.
       */
      public void addRequestAndWait(Runnable task)
          throws InterruptedException {
          // A fresh mutex per call, so a notify wakes only this caller.
          Object mutex = new Object();
          synchronized(mutex) {
              enqueue(task,mutex);
              mutex.wait();
          }
      }

      /**
       * Wait for all work to be finished.
       * doShutDown - set to true if no more work will
       * be added to this pool, and you want it to shut down
       * when queue is empty
       */
      public void waitForAll(boolean doShutDown) {
          try {
              lock.getBusyFlag();
              // pendingCount is changed only under the lock, so reading it here cannot race a
              // worker's decrement.
              while (pendingCount!=0) {
                  allDone.cvWait();
              }
              if (doShutDown) {
                  for (int i=0; i<workers.length; i++) {
                      workers[i].running = false;
                  }
                  workAvailable.cvBroadcast();
                  // Workers stop only once they wake; the broadcast above wakes those idle in
                  // cvWait.
                  shutDown=true; // next instance() call creates a new pool
              }
          } catch (InterruptedException e) {
              log.error(e);
          } finally {
              lock.freeBusyFlag();
          }
      }

      public void waitForAddedGroup() {
          try {
              lock.getBusyFlag();
              // Waits until no task is pending, so every task of the group has finished.
              while (pendingCount!=0) {
                  allDone.cvWait();
              }
          } catch (InterruptedException e) {
              log.error(e);
          } finally {
              lock.freeBusyFlag();
          }
      }

      /**
       * Wait for all work to be finished.
       */
      public void waitForAll() {
          waitForAll(false);
      }

      public void addAllAndWait(Runnable[] runners) {
          // Set without the lock, so two groups added at once share one base and one may wait for
          // the other's tasks.
          groupBase = pendingCount;
          for (int i=0; i<runners.length; i++) {
              enqueue(runners[i],null);
          }
          waitForAddedGroup();
      }
      /**
      * Stops running TFCRunnable tasks, waits up to the timeout (ms) for them
      * to terminate, then closes the pool
      */
     public static void closePool(int timeout) {
    	 if (isPoolAlive()) {
    	  boolean findRunner=false;
          for (int i=0;i<workers.length;i++) {
          	 if (workers[i].current != null) {
          		Runnable runner = workers[i].current.task;
          		if (runner instanceof TFCRunnable) {
          			((TFCRunnable)runner).stopRunner();
          			findRunner=true;
          		}
          	 }
          }
          //if runnable is found stop the workers
          if (findRunner){
          	int timesToWait=0;
          	// Polls every 500 ms; for example, 1800 ms gives 3 polls, and any timeout under 500
          	// still gives 2 polls, about one second.
          	if((timesToWait=(timeout/500))==0)
          		 timesToWait=2;
          	try {
          		boolean isAlive=true;
          		for (int t=0; t<timesToWait && isAlive; t++) {
	          		for (int i=0; i < workers.length;i++) {
			          	 if (workers[i].current != null) {
				          		Runnable runner = workers[i].current.task;
				          		if (runner instanceof TFCRunnable) {
				          			//wait for the runner to stop
				          		    	if(!((TFCRunnable)runner).isTerminated()){
				          		    		Thread.sleep(500);
				          		    		// Leaves the worker scan and starts the next poll
				          		    		// round.
				          		    		break;
				          		    	}
				          			// Set after the first TFCRunnable found terminated, so a later
				          			// worker's runner is not checked before the pool closes.
				          			isAlive=false;
				          		}
			          	 }
	          		}
          		}
			} catch (InterruptedException e) {
				log.error("Problem closing threadpool",e);
			}
          }
          closePool();
    	 }
     }
     
   /**
    * Flags workers to stop but wakes none; an idle worker stays blocked in cvWait until more work
    * is signalled.
    */
   public static void closePool() {
   	if (isPoolAlive()) {
	       for (int i=0; i<workers.length; i++) {
	            workers[i].running = false;
	        }
	        shutDown=true; // next instance() call creates a new pool
   	}
   }


}
