/*
 * Reads the launcher .lax file in the user directory, shows the current VM and heap sizes in an
 * editing panel, and writes the edited values back. runProcessing first calls readConfigFile to
 * fill m_origFileString, then scans that text for key lines, taking each value from just after the
 * first '=' to the end of that line. Heap values are converted from bytes to megabytes for display
 * and back to bytes on write. Edits are made on a StringBuffer copy, stored in m_fileString and
 * written only after renameOriginalFile. In silent mode no panel is built and runProcessing only
 * inserts a java.library.path option when the additional-options key is missing.
 */
package lordano.utils.config;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class LauncherConfiguratorLAX extends LauncherCommons implements LauncherIF {

    /*
    #
    #   LAX.NL.JAVA.OPTION.JAVA.HEAP.SIZE.INITIAL
    #   -----------------------------------------
    #   the initial heap size for the Java VM
    #

    #
    #   LAX.NL.JAVA.OPTION.JAVA.HEAP.SIZE.MAX
    #   -------------------------------------
    #   the maximum heap size for the Java VM
    #
     */

    /** Logger. */
	private static Category logger = Category.getInstance("lordano.utils.parse.LauncherConfigurator");
    /**
     * Platform line separator; each generated comment block and each appended key=value line ends
     * with it.
     */
    private static String lf;
    /**
     * Last character of the separator, so a line's end can be found with a single-character
     * search: "\n" and "\r\n" both give '\n'.
     */
    private static char lf_to;
    /**
     * Comment header of three lines, each ending in lf, appended before the initial-heap key when
     * the file lacks that key.
     */
    private static String sb_heapInitial;
    /**
     * Same kind of header, appended before the maximum-heap key when the file lacks it.
     */
    private static String sb_heapMax;
    /**
     * Header that addLibraryPathOption inserts just before the new lax.nl.java.option.additional
     * line.
     */
    private static final String ad_heapComment;
    static {
        // Built once at class load, so every instance shares the same separator and headers.
        lf = System.getProperty("line.separator");
        lf_to = lf.charAt(lf.length() - 1);

        StringBuilder sb = new StringBuilder();

        sb.append("#   LAX.NL.JAVA.OPTION.JAVA.HEAP.SIZE.INITIAL ");
        sb.append(lf);
        sb.append("#   ----------------------------------------- ");
        sb.append(lf);
        sb.append("#   the initial heap size for the Java VM ");
        sb.append(lf);
        sb_heapInitial = sb.toString();

        sb = new StringBuilder();

        sb.append("#   LAX.NL.JAVA.OPTION.JAVA.HEAP.SIZE.MAX ");
        sb.append(lf);
        sb.append("#   ------------------------------------- ");
        sb.append(lf);
        sb.append("#   the maximum heap size for the Java VM ");
        sb.append(lf);


        sb_heapMax = sb.toString();

        
        sb = new StringBuilder();

        sb.append("#   LAX.NL.CURRENT.VM  ");
        sb.append(lf);
        sb.append("#   ----------------- ");
        sb.append(lf);
        sb.append("#   the VM to use for the next launch ");
        sb.append(lf);
        
        sb = new StringBuilder();

        sb.append("#   LAX.NL.JAVA.OPTION.ADDITIONAL ");
        sb.append(lf);
        sb.append("#   ----------------------------------------- ");
        sb.append(lf);
        sb.append("#   set command line properties that are directly passed to a java launcher ");
        sb.append(lf);
        ad_heapComment = sb.toString();

    }


	public LauncherConfiguratorLAX() {
		this(false);
	}

	/**
	 * With isSilent true, initComponents is skipped, so no panel components exist and
	 * runProcessing takes the non-interactive path.
	 */
	public LauncherConfiguratorLAX(boolean isSilent) {
		super();
        this.m_isSilent = isSilent;
        if (!this.m_isSilent) {
            initComponents();
        }
        // The .lax file is named after APP_NAME inside Constants.USER_DIR; the backup path adds
        // ".org" to it.
        LAUNCHER_FILE_LOCATION = Constants.USER_DIR + File.separator + APP_NAME + ".lax";
        LAUNCHER_BACKUP_FILE_LOCATION = LAUNCHER_FILE_LOCATION + ".org";
        CLASSPATH = "lax.class.path";
        m_doubleSlash = "\\\\"; // two backslashes in string representation
	}


    /**
     * Static check on the same path the constructor builds, so it can be called before any
     * instance exists.
     */
    public static boolean hasConfiguration() {
        return new File(Constants.USER_DIR 
                + File.separator + APP_NAME + ".lax").exists();

    }


    /**
     * Adds lax.nl.java.option.additional=-Djava.library.path=./library after the lax.nl.current.vm
     * line, together with a blank line and a comment header, and only when the key is absent. It
     * returns true only if the file was rewritten, so an existing key, a failed read or any
     * Throwable gives false.
     */
    private boolean addLibraryPathOption() {
        boolean status = false;
        boolean changed = false;
        int index;
        int offset;
        
        try {
            if (readConfigFile()) {
                if ((offset = m_origFileString.indexOf("lax.nl.java.option.additional")) == -1) {
                    StringBuffer sb = new StringBuffer(m_origFileString);
                    //       LAX.NL.CURRENT.VM
                    // insert the new option after the current VM line
                    offset = m_origFileString.indexOf("lax.nl.current.vm");

                    // Inserting at the start of the line separator puts two separators, the comment block
                    // and the new key=value before it, so the current VM line keeps its own ending
                    // after the new text.
                    index = m_origFileString.indexOf(lf_to, offset) - lf.length() + 1;
                    sb.insert(index, lf);
                    index += lf.length();
                    sb.insert(index, lf);
                    index += lf.length();
                    sb.insert(index, ad_heapComment);
                    index += ad_heapComment.length();
                    sb.insert(index, "lax.nl.java.option.additional");
                    // 29 is the length of the key string just inserted, which keeps index at the
                    // key's end.
                    index += 29;
                    sb.insert(index, '=');
                    index++;
                    
                    sb.insert(index, "-Djava.library.path=./library");
                    
                   

                    // Only m_fileString receives the edited text; m_origFileString keeps the text
                    // as read.
                    m_fileString = sb.toString();
            
                    changed = true;

                }
                if (changed) {
                    renameOriginalFile();
                    writeConfigFile();
                    status = true;
                }

            }
        }
        catch (Throwable t) {
            logger.error("Problem updating library path", t);
            status = false;
        }
        return status;

    }


	/**
	 * In silent mode only the library-path option is handled. Otherwise the result is true only
	 * when the panel was confirmed, at least one field is editable and the file was rewritten; a
	 * parse failure, a cancelled panel or any exception returns false.
	 */
	@Override
	public boolean runProcessing() {
		boolean status = false;

        if (m_isSilent) {
            return addLibraryPathOption();
        }
		try {
			if ((status = readConfigFile())) {

				// status is reset so that an empty or blank file yields false even though the read
				// succeeded.
				status = false;
                int x = 0;
                int offset;
                int heapInitOffset;
                int heapMaxOffset;
                if (!StringUtils.isBlank(m_origFileString)) {
                    status = true;
                    //       LAX.NL.CURRENT.VM
                    if ((offset = m_origFileString.indexOf("lax.nl.current.vm"))
                            == -1) {
                        logger.error("Problem with the Launcher configuration file parsing \n  Cannot file current JVM reference line");
                        status = false;
                    }
                    else {
                        // the value starts after '='
                        x        = m_origFileString.indexOf('=', offset) + 1;

                        // The value runs from after '=' up to the next lf_to, so m_lastVMLocation
                        // holds the rest of the current VM line.
                        m_lastVMLocation = m_origFileString.substring(x
                                , m_origFileString.indexOf(lf_to, offset));
                    }
                    String strHeapInit = null;
                    String strHeapMax = null;
                    if (status) {
                        if ((heapInitOffset = m_origFileString.indexOf("lax.nl.java.option.java.heap.size.initial")) == -1) {
                        }
                        else {
                            // the value starts after '='
                            x        = m_origFileString.indexOf('=', heapInitOffset) + 1;

                            strHeapInit = m_origFileString.substring(x
                                    , m_origFileString.indexOf(lf_to, heapInitOffset));
                        }
                        // With no initial-heap key the default of 6291456 bytes is used, which is
                        // shown as 6 MB.
                        if (strHeapInit == null) {
                            strHeapInit = "6291456";
                        }
                        // The cast applies before the division, so the integer byte count is
                        // divided by 1048576 (0x00100000) using integer division: 6291456 /
                        // 1048576 = 6, and any remainder below 1 MB is dropped.
                        m_minHeap = String.valueOf((int)UtilsLeo.stringToDouble(strHeapInit) / (0x00100000));


                        if ((heapMaxOffset = m_origFileString.indexOf("lax.nl.java.option.java.heap.size.max")) == -1) {
                        }
                        else {
                            // the value starts after '='
                            x        = m_origFileString.indexOf('=', heapMaxOffset) + 1;

                            strHeapMax = m_origFileString.substring(x
                                    , m_origFileString.indexOf(lf_to, heapMaxOffset));
                        }
                        
                        if (strHeapMax == null) {
                            // in bytes, like the value read from the file
                            strHeapMax = String.valueOf(Runtime.getRuntime().maxMemory());
                        }
    
                        // Here the cast follows the division, e.g. 268435456 / 1048576 = 256 MB,
                        // and any fraction is truncated.
                        m_maxHeap = String.valueOf((int)(UtilsLeo.stringToDouble(strHeapMax) / (0x00100000))); // 1Mb


                    }
                    
                } // !blank
					
				// The fields are filled and the panel is shown only when parsing succeeded; status
				// is cleared again so it ends true only if some value is written.
				if (status) {
					initFields();
					status = false;
					if (displayPanel()) {
						// write

						StringBuffer sb = new StringBuffer(m_origFileString);
						String strHeap;
						// Only editable fields are written back, and each one sets status, so any
						// single edit is enough to trigger a rewrite.
						if (tf_min.isEditable()) {
							if ((heapInitOffset = sb.indexOf("lax.nl.java.option.java.heap.size.initial")) != -1) {
								x = sb.indexOf("=",	heapInitOffset) + 1;
                                // Megabytes back to bytes: 512 * 1048576 = 536870912. The
                                // product is computed as a long.
                                strHeap = String.valueOf((long)UtilsLeo.stringToDouble(tf_min.getText().trim())
                                        * (0x00100000)); // 1Mb
                                // The old value is replaced from after '=' up to the full
                                // separator, whereas the parse above stops at lf_to.
                                sb.replace(x 
                                        ,sb.indexOf(lf, heapInitOffset)
                                        ,strHeap);
                            }
                            else {

                                // A missing key is appended at the end of the file with its
                                // header, e.g. lax.nl.java.option.java.heap.size.initial=536870912
                                // followed by a blank line.
                                sb.append(sb_heapInitial);

                                sb.append("lax.nl.java.option.java.heap.size.initial");
                                sb.append('=');
                                strHeap = String.valueOf((long)UtilsLeo.stringToDouble(tf_min.getText().trim())
                                        * (0x00100000)); // 1Mb
                                sb.append(strHeap);
                                sb.append(lf);
                                sb.append(lf);

                            }
							status = true;
						}
						if (tf_max.isEditable()) {
							if ((heapMaxOffset = sb.indexOf("lax.nl.java.option.java.heap.size.max")) != -1) {
								x  = sb.indexOf("=", heapMaxOffset) + 1;
                                
                                strHeap = String.valueOf((long)UtilsLeo.stringToDouble(tf_max.getText().trim())
                                        * (0x00100000)); // 1Mb
                                        
								// 1024 MB entered in tf_max is written here as 1073741824.
								sb.replace(x 
                                        , sb.indexOf(lf, heapMaxOffset)
                                        , strHeap);
                            }
                            else {

                                sb.append(sb_heapMax);

                                sb.append("lax.nl.java.option.java.heap.size.max");
                                sb.append('=');
                                strHeap = String.valueOf((long)UtilsLeo.stringToDouble(tf_max.getText().trim())
                                        * (0x00100000)); // 1Mb
                                sb.append(strHeap);
                                sb.append(lf);
                                sb.append(lf);

                            }

							status = true;
						}
						if (tf_vm.isEditable()) {
							// The VM path goes through escapePath before it replaces the old
							// value; when the key is missing nothing is inserted, but status is
							// still set.
							if ((offset = sb.indexOf("lax.nl.current.vm")) != -1) {
                                String via = escapePath(tf_vm.getText().trim(), true);
                                x = sb.indexOf("=", offset) + 1;
                                sb.replace(x 
                                        , sb.indexOf(lf, offset)
                                        , via);

							}
							status = true;
						}
				
						
						
						m_fileString = sb.toString();

						if (status) {
							// renameOriginalFile runs before writeConfigFile, the same order that
							// addLibraryPathOption uses.
							renameOriginalFile();
							writeConfigFile();
						}
					}
						
                            
				}
			}
		}
		catch (IOException ioEx) {
			status = false;
			logger.error("Problem editing launcher file", ioEx);
		}
        catch (Exception ex) {
			status = false;
			logger.error("Problem editing launcher file: unfreported exception", ex);
		}
		
		return status;

	}

	/**
	 * Validate input data.
	 * 
	 * @return boolean result of validation
	 */
	@Override
	protected boolean validateData() {
        // Starts from the superclass result and can only turn it false. The VM path must name an
        // existing file ending in .exe on Windows or .bin on the listed Unix systems; on Mac and
        // OS/2 any extension passes the extension check.
        boolean status = super.validateData();

        String vmPath;
        if ((vmPath = tf_vm.getText().trim()).indexOf(';') != -1) {
            vmPath = vmPath.substring(0, vmPath.length() - 2);
        }
        File vmFile = new File(vmPath);
        // the VM launcher must have the executable extension of the platform
        boolean validExtension = SystemUtils.IS_OS_WINDOWS && (vmPath.endsWith(".exe") || vmPath.endsWith(".EXE"))
                || (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_UNIX || SystemUtils.IS_OS_AIX
                        || SystemUtils.IS_OS_HP_UX || SystemUtils.IS_OS_SOLARIS || SystemUtils.IS_OS_SUN_OS)
                        && (vmPath.endsWith(".bin") || vmPath.endsWith(".BIN"))
                || SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_OS2;
        if (vmFile.exists() && validExtension) {
            // The field's special border is set to match the outcome of the check.
            Handler.instance().setSpecialBorder(tf_vm, true);
        }
        else {
            Handler.instance().setSpecialBorder(tf_vm, false);
            status = false;
        }
        
        return status;
        
    }
    
    
	/**
	 * Runs the interactive (non-silent) editor on its own after setting up logging and the look
	 * and feel; the outcome is only logged.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
        
		LauncherConfiguratorLAX launcherParse = new LauncherConfiguratorLAX();

		if (launcherParse.runProcessing()) {
			logger.info("Completed successfully");
		}
		else {
			logger.error("There was a problem updating configuration");
		}

	}

}
