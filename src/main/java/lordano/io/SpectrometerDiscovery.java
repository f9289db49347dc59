/*
 * Discovers spectrometers attached through each available adapter library, records them in one
 * shared ConnectedSpectrometersInfo, and then reports the result on the hardware splash screen.
 * run() probes the adapter libraries one after another; each found channel is matched against
 * saved hardware configuration or given a new configuration, then registered through
 * addConnectedSpec. If nothing local is found, saved information with a TCP entry is adopted
 * instead. On success the combined info is saved, and a task on the Swing event thread connects a
 * light controller and opens the signal monitor; on failure the splash is hidden and a warning is
 * shown.
 */
package lordano.io;

import java.awt.Color;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.spectrometer.USBSemiconSpectrometerAdapter;
import lordano.ui.controls.HdwConfigCntl;
import lordano.ui.dialog.SplashHardware;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * Meant to run once on a worker thread, as main does through ThreadPool; the state below is filled
 * during run() and not reset, so each instance covers a single discovery pass.
 */
public class SpectrometerDiscovery implements Runnable {
	
	private static Category logger = Category.getInstance(SpectrometerDiscovery.class);

	/**
	 * Stays null until the first spectrometer is registered, so null after every adapter block has
	 * run means nothing was found locally.
	 */
	private ConnectedSpectrometersInfo spectrometersInfo;
	/**
	 * True only when useTcpInfo adopted saved information; run() then skips writing that
	 * information back to the configuration.
	 */
	private boolean tcpConnected;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void run() {
		// Any exception below resets this to false, so a failure in one adapter block abandons
		// discovery for every later block.
		boolean spectrometerFound = false;
		if(SplashHardware.isAlive()) {
			// The splash is touched only while it is alive, so discovery also works without the
			// dialog.
			SplashHardware.getInstance().setProgress(0, "Looking for spectrometer", 1, null);
		}
		//start connecting to local spectrometers
		try {
            // Reused by each adapter block to hold that adapter's spectrometer and channel map;
            // the map's values are read and its keys are ignored.
            Map amap;
            // Each adapter block is entered only when its library is present, and the same number
            // passed here is later passed to addConnectedSpec as the adapter id of the
            // spectrometers that block finds.
            if (AdaptersFactory.hasAdapterLibraries(0)) {
                // OMNIDRIVER
                AdapterIO localooio = AdaptersFactory.getFactory().createAdapterForName(OmniOOAdapter.class.getName());
                // One adapter instance serves every channel of this block; initSpecChannel must
                // run before getProperties so the properties describe the channel just selected.
                if (localooio != null && (amap = localooio.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                    final Collection<String[]> coll = amap.values();
                    for (String[] sarray : coll) {
                        if (sarray != null && sarray.length > 0) {
                            for (int i = 0; i < sarray.length; i++) {
                                // Skips null or blank channel names.
                                if (!StringUtils.isNotBlank(sarray[i])) continue;
                                String name = sarray[i];
                                Element eleProp = null;
                                // Element 0 is passed as the spectrometer identifier and element 1
                                // as the channel number; the number goes through stringToDouble
                                // and a cast, so "2" becomes 2.0 and then channel 2.
                                String[] channelInfo = OmniOOAdapter.parseChannelInfo(name);
                                localooio.initSpecChannel(channelInfo[0], (int)UtilsLeo.stringToDouble(channelInfo[1]));
                                eleProp = (Element)localooio.getProperties("all_prop");
                                String specName = null;
                                // Finds a saved configuration whose properties match this device;
                                // when none matches, the raw channel name becomes the
                                // configuration name and a new configuration is created from the
                                // same properties.
                                if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(eleProp))) {
                                    specName = name;
                                    HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, eleProp);
                                }
                                // The serial number comes from the SerialNumber child of the
                                // property element.
                                this.addConnectedSpec(specName, name, eleProp.getChildTextTrim("SerialNumber"), (int)UtilsLeo.stringToDouble(channelInfo[1]), 0);
                            }
                        }
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(1)) {
                // SEMICON USB CONNECTION - SWITCHES INCLUDED
                AdapterIO semAdapter = AdaptersFactory.getFactory().createAdapterForName(USBSemiconSpectrometerAdapter.class.getName());
                if (semAdapter != null && (amap = semAdapter.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                    // Here each map value is a single spectrometer name rather than an array of
                    // channel names, and each is opened on channel 0.
                    for (String spec : (Collection<String>) amap.values()) {
                        semAdapter.initSpecChannel(spec, 0);
                        Element props = (Element)semAdapter.getProperties("all_prop");
                        String specName = null;
                        if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(props))) {
                            specName = spec;
                            HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, props);
                        }
                        this.addConnectedSpec(specName, spec, props.getChildTextTrim("SerialNumber"), 0, 1);
                        // Only adapters that report a live connection are registered with
                        // LightControllerManager, after the spectrometer itself has already been
                        // recorded.
                        if (!((LightControllerINF)semAdapter).isConnected()) continue;
                        LightControllerManager.getInstance().addController((LightControllerINF)semAdapter);
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(9)) {
                // STELLARNET PY SPECTROMETER
                AdapterIO pyad = AdaptersFactory.getFactory().createAdapterForName(StellarNetPyAdapter.class.getName());
                if (pyad != null && (amap = pyad.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                    for (String channel : (Collection<String>) amap.values()) {
                        // Each value is a channel number; Integer.parseInt throws on a non-numeric
                        // value, which the Throwable handler catches, ending discovery.
                        pyad.initSpecChannel(0, Integer.parseInt(channel));
                        Element props = (Element)pyad.getProperties("all_prop");
                        String specName = null;
                        if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(props))) {
                            specName = channel;
                            HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, props);
                        }
                        this.addConnectedSpec(specName, channel, props.getChildTextTrim("SerialNumber"), 0, 9);
                    }
                }
            }
            // Unlike the map-based blocks, this one counts devices, creates a fresh adapter per
            // device after the first, and reconciles the result with the saved connection info
            // before merging it.
            if (AdaptersFactory.hasAdapterLibraries(4)) {
                // StellarNet Adapter
                String[] specNames = null;
                AdapterIO stellarNetAdapter = AdaptersFactory.getFactory().createAdapterForName(StellarNetAdapter.class.getName());
                if (stellarNetAdapter != null && stellarNetAdapter.getNumberSpectrometers() > 0) {
                    int numStellarNetSpec = stellarNetAdapter.getNumberSpectrometers();
                    // Starts from the saved connection info; csinfo is edited in place as names
                    // are matched, added or removed.
                    ConnectedSpectrometersInfo csinfo = (ConnectedSpectrometersInfo)HdwConfigCntl.getInstance().getProperty("reflectometers", null, 13);
                    ConnectedSpectrometersInfo backup = csinfo;
                    String specName = null;
                    for (int i = 0; i < numStellarNetSpec; ++i) {
                        Element props;
                        if (i > 0) {
                            stellarNetAdapter = AdaptersFactory.getFactory().createAdapterForName(StellarNetAdapter.class.getName());
                        }
                        specName = null;
                        // Device positions are numbered from 1, so the loop index 0 maps to guiId
                        // 1 and index 1 to guiId 2.
                        int guiId = i + 1;
                        // Position of this adapter's class name in HdwConfigCntl.ADAPTERS, with -1
                        // when absent, as the later containString check relies on.
                        int adapterId = UtilsLeo.containString(HdwConfigCntl.ADAPTERS, stellarNetAdapter.getClass().getName());
                        String[] configuredNames;
                        if (csinfo != null && (configuredNames = csinfo.getNames()) != null && configuredNames.length > 0) {
                            for (int k = 0; k < configuredNames.length; ++k) {
                                // A saved name is reused only when both its stored channel equals
                                // guiId and its stored adapter id equals adapterId; the first such
                                // name wins.
                                if (csinfo.getChannelByName(configuredNames[k]) != guiId || adapterId != (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", configuredNames[k], 12)) continue;
                                specName = configuredNames[k];
                                break;
                            }
                        }
                        if (specName == null) {
                            if (csinfo == null) {
                                csinfo = new ConnectedSpectrometersInfo();
                            }
                            // Fallback: the first name from this saved list whose adapter id
                            // matches is bound to the current guiId.
                            List nosn = (List)HdwConfigCntl.getInstance().getProperty("reflectometers", null, 1);
                            if (nosn != null && !nosn.isEmpty()) {
                                for (Iterator iterator = nosn.iterator(); iterator.hasNext();) {
                                    String sn = (String)iterator.next();
                                    if (adapterId != (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", sn, 12)) continue;
                                    specName = sn;
                                    csinfo.addSpectrometer(specName, guiId, "", adapterId);
                                    break;
                                }
                            }
                        }
                        // With no saved name at all, a name is built from a fixed prefix and guiId
                        // (the second device gets suffix _2), and a configuration is created from
                        // the adapter's properties.
                        if (StringUtils.isBlank(specName)) {
                            props = (Element)stellarNetAdapter.getProperties(null);
                            specName = "StellarNet_" + String.valueOf(guiId);
                            HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, props);
                            csinfo.addSpectrometer(specName, guiId, "", adapterId);
                        }
                        backup = csinfo;
                        // The channel is opened only after a name has been settled, and every
                        // name, reused or new, is collected in specNames for the check below.
                        stellarNetAdapter.initSpecChannel(null, guiId);
                        specNames = (String[]) ArrayUtils.add(specNames, specName);
                    }
                    // Reconciliation: pruning happens only when the saved count differs from the
                    // found count, and removes saved names not found in this pass; for example
                    // three saved and two found drops the missing one. Success then needs the
                    // counts to be equal, and fails outright when either list is empty.
                    String[] confSpecNames = csinfo.getNames();
                    boolean success = true;
                    if (confSpecNames != null && confSpecNames.length > 0 && specNames != null && specNames.length > 0) {
                        if (confSpecNames.length != specNames.length) {
                            for (int i = 0; i < confSpecNames.length; ++i) {
                                if (UtilsLeo.containString(specNames, confSpecNames[i]) != -1) continue;
                                csinfo.removeSpectrometer(confSpecNames[i]);
                            }
                            confSpecNames = csinfo.getNames();
                            success = confSpecNames != null && confSpecNames.length == specNames.length;
                        }
                    } else {
                        success = false;
                    }
                    if (success) {
                        // Merges into spectrometers already found by earlier blocks, or adopts
                        // csinfo when it is the first result.
                        if (this.spectrometersInfo != null) {
                            this.spectrometersInfo.addSpectrometers(backup);
                        } else {
                            this.spectrometersInfo = csinfo;
                        }
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(5)) {
                AdapterIO bsAdapter = AdaptersFactory.getFactory().createAdapterForName(BaySpecAdapter.class.getName());
                if (bsAdapter != null && (amap = bsAdapter.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                    final Collection<String[]> coll = amap.values();
                    for (String[] sarray : coll) {
                        if (sarray == null || sarray.length <= 0) continue;
                        for (int i = 0; i < sarray.length; ++i) {
                            if (!StringUtils.isNotBlank(sarray[i])) continue;
                            String name = sarray[i];
                            Element eleProp = null;
                            String[] channelInfo = BaySpecAdapter.parseChannelInfo(name);
                            bsAdapter.initSpecChannel(channelInfo[0], (int)UtilsLeo.stringToDouble(channelInfo[1]));
                            eleProp = (Element)bsAdapter.getProperties("All");
                            String specName = null;
                            if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(eleProp))) {
                                specName = name;
                                HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, eleProp);
                            } else {
                                // For a spectrometer with a saved configuration, the stored flag
                                // chooses sensitivity mode 0 when true and 1 when false; with no
                                // stored flag the adapter keeps its current mode.
                                Boolean flag = (Boolean)HdwConfigCntl.getInstance().getProperty("reflectometers", specName, 18);
                                if (flag != null) {
                                    if (flag.booleanValue()) {
                                        bsAdapter.setSensitivityMode(0);
                                    } else {
                                        bsAdapter.setSensitivityMode(1);
                                    }
                                }
                            }
                            this.addConnectedSpec(specName, name, eleProp.getChildTextTrim("SerialNumber"), (int)UtilsLeo.stringToDouble(channelInfo[1]), 5);
                        }
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(7)) {
                AdapterIO bwtekAdapter = AdaptersFactory.getFactory().createAdapterForName(BwtekAdapter.class.getName());
                if (bwtekAdapter != null) {
                    // The fade message is posted before enumeration starts, since it is queued on
                    // the event thread and does not wait for discovery.
                    this.showSearchingMessage();
                    if ((amap = bwtekAdapter.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                        final Collection<String[]> coll = amap.values();
                        for (String[] sarray : coll) {
                            if (sarray == null || sarray.length <= 0) continue;
                            for (int i = 0; i < sarray.length; ++i) {
                                if (!StringUtils.isNotBlank(sarray[i])) continue;
                                String name = sarray[i];
                                Element eleProp = null;
                                String[] channelInfo = BwtekAdapter.parseChannelInfo(name);
                                bwtekAdapter.initSpecChannel(channelInfo[0], (int)UtilsLeo.stringToDouble(channelInfo[1]));
                                eleProp = (Element)bwtekAdapter.getProperties("All");
                                String specName = null;
                                if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(eleProp))) {
                                    specName = name;
                                    HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, eleProp);
                                } else {
                                    Boolean flag = (Boolean)HdwConfigCntl.getInstance().getProperty("reflectometers", specName, 18);
                                    if (flag != null) {
                                        if (flag.booleanValue()) {
                                            bwtekAdapter.setSensitivityMode(0);
                                        } else {
                                            bwtekAdapter.setSensitivityMode(1);
                                        }
                                    }
                                }
                                this.addConnectedSpec(specName, name, eleProp.getChildTextTrim("SerialNumber"), (int)UtilsLeo.stringToDouble(channelInfo[1]), 7);
                            }
                        }
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(6)) {
                // PHOTON CONTROL ADAPTER
                AdapterIO photonAdapter = AdaptersFactory.getFactory().createAdapterForName(PhotonControlAdapter.class.getName());
                if (photonAdapter != null && (amap = photonAdapter.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                    final Collection<String[]> coll = amap.values();
                    for (String[] sarray : coll) {
                        if (sarray == null || sarray.length <= 0) continue;
                        for (int i = 0; i < sarray.length; ++i) {
                            if (!StringUtils.isNotBlank(sarray[i])) continue;
                            String name = sarray[i];
                            Element eleProp = null;
                            String[] channelInfo = PhotonControlAdapter.parseChannelInfo(name);
                            photonAdapter.initSpecChannel(channelInfo[0], (int)UtilsLeo.stringToDouble(channelInfo[1]));
                            eleProp = (Element)photonAdapter.getProperties("All");
                            String specName = null;
                            if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(eleProp))) {
                                specName = name;
                                HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, eleProp);
                            }
                            this.addConnectedSpec(specName, name, eleProp.getChildTextTrim("SerialNumber"), (int)UtilsLeo.stringToDouble(channelInfo[1]), 6);
                        }
                    }
                }
            }
            if (AdaptersFactory.hasAdapterLibraries(8)) {
                AdapterIO avantesAdapterUSB2 = AdaptersFactory.getFactory().createAdapterForName(AvantesAdapterUSB2.class.getName());
                if (avantesAdapterUSB2 != null) {
                    this.showSearchingMessage();
                    if ((amap = avantesAdapterUSB2.getSpectrometersAndChannels()) != null && !amap.isEmpty()) {
                        final Collection<String[]> coll = amap.values();
                        for (String[] sarray : coll) {
                            if (sarray == null || sarray.length <= 0) continue;
                            for (int i = 0; i < sarray.length; ++i) {
                                if (!StringUtils.isNotBlank(sarray[i])) continue;
                                String name = sarray[i];
                                Element eleProp = null;
                                String[] channelInfo = AvantesAdapterUSB2.parseChannelInfo(name);
                                avantesAdapterUSB2.initSpecChannel(channelInfo[0], (int)UtilsLeo.stringToDouble(channelInfo[1]));
                                eleProp = (Element)avantesAdapterUSB2.getProperties("All");
                                String specName = null;
                                if (StringUtils.isBlank(specName = HdwConfigCntl.getInstance().getMatchingSpectrometer(eleProp))) {
                                    specName = name;
                                    HdwConfigCntl.getInstance().createNewConfiguration("reflectometers", specName, eleProp);
                                }
                                this.addConnectedSpec(specName, name, eleProp.getChildTextTrim("SerialNumber"), (int)UtilsLeo.stringToDouble(channelInfo[1]), 8);
                            }
                        }
                    }
                }
            }
            // Reached only when no local block registered anything; the saved info is adopted only
            // if one of its entries has connection type TCP.
            if (this.spectrometersInfo == null) {
                // AN EXTRA RECHECK THE SPECTROMETERS THAT ARE SAVED
                ConnectedSpectrometersInfo csinfo = (ConnectedSpectrometersInfo)HdwConfigCntl.getInstance().getProperty(null, null, 13);
                if (csinfo != null && csinfo.getNames() != null) {
                    this.useTcpInfo(csinfo);
                }
            }
            // END OF CONNECTIONS
            if (this.spectrometersInfo != null) {
                spectrometerFound = true;
                //update connection
                if(!this.tcpConnected) {
                	// Saves what was discovered as the current connection info, except when it was
                	// just read back from the saved TCP entries.
                	HdwConfigCntl.getInstance().setProperty(null, null, 13, this.spectrometersInfo);
                }
            }
        }
        catch (IOException ie) {
            spectrometerFound = false;
            logger.error("Problem during spectrometer discovery", ie);
        }
        catch (Throwable e) {
            spectrometerFound = false;
            logger.error("Problem during spectrometer discovery", e);
        }
		//close  splash hardware
		if(spectrometerFound) {
			// All follow-up UI work runs on the Swing event thread, which reads the
			// spectrometersInfo field filled by this worker.
			SwingUtilities.invokeLater(new Runnable() {
				// Stays null if getInstance throws, so the finally block below then updates
				// nothing.
				private LightControllerINF controller;
				@Override
                public final void run() {
					//connect to microcontroller
					if(spectrometersInfo != null && !spectrometersInfo.hasManufacturerType(1)) {
						try {
							// A separate controller is fetched only when the found spectrometers
							// report no manufacturer type 1; its connection state decides whether
							// the splash shows SUCCESS or FAILED.
							controller = PICJComManager.getInstance();
						}
						catch(Exception e) {
							logger.warn("Problem with sleeping thread", e);
						}
						finally {
							if(controller != null) {
								if(controller.isConnected()) {
									//add it  manager
									LightControllerManager.getInstance().addController(controller);
									if(SplashHardware.isAlive()) {
										SplashHardware.getInstance().setProgress(1, "SUCCESS", 3, Color.GREEN);
									}
								}
								else {
									if(SplashHardware.isAlive()) {
										SplashHardware.getInstance().setProgress(1, "FAILED", 3, Color.RED);
									}
								}
							}
						}
					}
					else {
						// Without a separate controller the splash is marked successful directly.
						SplashHardware.getInstance().setProgress(1, "SUCCESS", 3, Color.GREEN);
					}
					
					//get spectrometers
					SpectrometerHdw[] hdws = MesManagerGeneral.instance().getSpectrometers();
					if(hdws != null && hdws.length > 0) {
						SplashHardware.getInstance().setProgress(0, "Spectrometer is connected", 3, Color.GREEN);
						SplashHardware.getInstance().setSpectrometerFound(0);
						SignalMonitorDialog dlg = new SignalMonitorDialog(UtilsLeo.getFrame(), false, hdws);
						SignalMonitorRunner specmonitor = new SignalMonitorRunner(dlg);
						ThreadPool.instance().addRequest(specmonitor);
						dlg.setVisible(true);
					}
				}
			});
		}
		else {
			// Failure path: when the splash is alive it is marked failed and hidden, and the
			// warning below is shown in either case.
			if(SplashHardware.isAlive()) {
				SplashHardware.getInstance().setProgress(0, "Spectrometer connection FAILED", 3, Color.RED);
				SplashHardware.getInstance().setSpectrometerFound(1);
				SplashHardware.getInstance().setVisible(false);
				logger.info("Closing Splash Hardware dialog");
			}
			// Three message lines shown together in one warning popup.
			String[] errMsg = new String[3];
			errMsg[0] = "There was a problem connecting and initializing spectrometer";
			errMsg[1] = "Please check that the spectrometer is installed/connected";
			errMsg[2] = "Please check the log file for more details";
			Handler.instance().popMessage(errMsg, "Problem  spectrometer communication", "warning");
		}
	}
	
	/**
	 * Posts the "please wait" fade window to the event thread and returns at once; it is used only
	 * by the two adapter blocks that call it before enumerating.
	 */
	private void showSearchingMessage() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				String[] message = new String[2];
				message[0] = "Searching and connecting to spectrometer";
				message[1] = "Please wait..";
				Handler.instance().popFadeWindow(message);
			}
		});
	}
	
	/**
	 * Creates the shared info on first use, then records the configuration name with its channel,
	 * serial number and adapter id; the name argument is not stored.
	 */
	private void addConnectedSpec(final String unique, final String name, final String serial, final int channel, final int adapter) {
		if(this.spectrometersInfo == null) {
			this.spectrometersInfo = new ConnectedSpectrometersInfo();
		}
		this.spectrometersInfo.addSpectrometer(unique, channel, serial, adapter);
	}
	/**
	 * Scans every saved entry and adopts the whole csinfo when at least one entry's connection
	 * type is TCP; otherwise the fields stay unchanged. The caller checks that getNames() is not
	 * null first.
	 */
	private void useTcpInfo(ConnectedSpectrometersInfo csinfo) {
		int size =csinfo.getNames().length;
		boolean fnd = false;
		for(int i=0; i<size; i++) {
			String tcpIP = csinfo.getProperty(ConnectedSpectrometersInfo.CONNECTION_TYPE, i);
			if(tcpIP != null && "TCP".equals(tcpIP)) {
				fnd = true;
			}
		}
		if(fnd) {
			this.spectrometersInfo = csinfo;
			this.tcpConnected = true;
		}
	}
	/**
	 * Standalone entry point: sets up logging and look and feel and loads the "Admin_hw" profile
	 * before discovery, which reads its configuration through HdwConfigCntl.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Admin_hw");
		//before all search for spectrometers
		SpectrometerDiscovery disc = new SpectrometerDiscovery();
		// Discovery runs on the thread pool, so main returns before it finishes.
		ThreadPool.instance().addRequest(disc);
	}
}
