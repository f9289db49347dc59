/*
 * Background thread that, until stopIt is called, logs free heap on each interval and runs garbage
 * collection when memory is low. If memory stays very low, it saves the cache and warns the user.
 * When the registry reports a hardware dongle, it pings the dongle and counts failed pings. The
 * first failure shows a warning; the second shows an error and exits the process.
 */
package lordano.utils;

import org.apache.log4j.Category;

import lordano.utils.registry.RegistryManager;

public class MemoryMonitor extends Thread {
    
    private static Category log = Category.getInstance("lordano.utils.MemoryMonitor");
    
    private int intervalMs;
    /**
     * Set by stopIt and read once per pass, so the thread ends only after finishing the current
     * pass and its sleep.
     */
    private boolean stopped = false;
    /**
     * Counts failed pings across passes and is never reset, so the two failures need not be
     * consecutive.
     */
    private int hardwareKeyFailures;
    private RegistryManager registry;
    
    public MemoryMonitor(int intervalMs, RegistryManager registry) {
        this.intervalMs = intervalMs;
        this.registry = registry;
        hardwareKeyFailures = 0;
    }
    
    public void stopIt() {
        stopped = true;
    }
    
    public void run() {
        while(!stopped) {
            Runtime rt = Runtime.getRuntime();
            long freeMemory = rt.freeMemory();
            log.info("MemoryMonitor::freeMemory= "+String.valueOf(freeMemory/1000000)+" MB");
            
            // Thresholds are in decimal units: 10,000,000 bytes triggers a collection and
            // 1,000,000 bytes triggers the cache save and warning.
            if(freeMemory < 10000000) { // < 10 MB
                rt.gc();
            }
            
            // Free memory is read again after a possible collection, so the next check sees any
            // space reclaimed.
            freeMemory = rt.freeMemory();
            
            // Below 1 MB the cache is saved to disk, which clears it once saved, then memory is
            // checked again before warning the user.
            if(freeMemory < 1000000) { // < 1MB
                if(!CacheMgr.instance().isEmpty()) {
                    CacheMgr.instance().saveCache("cache");
                    rt.gc();
                    freeMemory = rt.freeMemory();
                }
                
                if(freeMemory < 1000000) { // < 1MB
                    Handler.instance().popMessage(new String[] { "Free Memory available for TFCompanion",
                            "Is Dangerously Low. Current Memory= " +(freeMemory/1000)+" KB",
                            "Please Save Your Results", "If The Problem Persists Please Contact Acme Corp"},
                            "Low Memory", "warning");
                }
            }

            // A null registry turns off the hardware key check.
            if(registry != null) {
            	if(registry.isHdwDongle()) {
            		if (!registry.pingHdwKey()) { // check if the key is still available
    					hardwareKeyFailures++;
    					if(hardwareKeyFailures == 1) { // first time
    						Handler.instance().popMessage(new String[] {
    									"Problem accessing and/or reading Hardware key",
    									"Please make sure the Hardware key is properly connected",
    									"IMPORTANT. If the problem persist - program will terminate",
    									"Please Save all your data" }, "Hardware key problem", "warning");
    					}
    					if(hardwareKeyFailures == 2) {
    						Handler.instance().popMessage(new String[] {
    									"Problem accessing and/or reading Hardware key",
    									"PROGRAM WILL TERMINATE NOW",
    									"If the hardware key is properly connected to the port",
    									"And you still encounter this problem- please contact Acme Corp" },
    									"Hardware key problem", "error");
    						System.exit(0);
    					}
            		}
            		System.out.println("count= " + hardwareKeyFailures);
            	}
            }
            
            // An interrupt only cuts the sleep short; the loop carries on unless stopped has been
            // set.
            try {
                sleep(intervalMs);
            } catch (InterruptedException e) {
            }
        }
    }
}
