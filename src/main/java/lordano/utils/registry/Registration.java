package lordano.utils.registry;

import java.io.Serializable;

/**
 * Registration record of a licensed copy: who it is for, its capability level and feature
 * version, the optional start-up password, and whether it is an evaluation. A new record made
 * by the registration dialog is sent to the vendor as the profile; the vendor's signed copy is
 * read back by RegistryManager (init/registry) or from the hardware key.
 */
public class Registration implements Serializable {
    /**
     * Changing this value makes records serialized with it unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** Names of the feature versions, indexed by getVersion (ConfigurationManager's *_LEVEL codes). */
    public static final String[] Feature_Level = { "Entry", "Standard", "Advanced", "Imaging", "Advanced Imaging",
            "Enterprise" };

    private String userName;
    private String companyName;
    private String computerName;
    private String email;
    private String password;
    private String hint;
    /**
     * HdwKeyManager writes the password and hint to the key only while this is true.
     */
    private boolean passwordEnabled;
    /** Capability: 0 reflectance, 1 ellipsometry, 2 both (ConfigurationManager.Capability_Type). */
    private int level;
    /** Feature version, an index of Feature_Level. */
    private int version;
    /**
     * When read from a hardware key, this is true only for a UniKey.
     */
    private boolean evaluation;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getComputerName() { return computerName; }
    public void setComputerName(String computerName) { this.computerName = computerName; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public boolean isPasswordEnabled() { return passwordEnabled; }
    public void setPasswordEnabled(boolean passwordEnabled) { this.passwordEnabled = passwordEnabled; }
    public int getLevel() { return level; }
    /**
     * Not range-checked. Values outside 0..2 are stored as given.
     */
    public void setLevel(int level) { this.level = level; }
    public int getVersion() { return version; }
    /**
     * Not range-checked. A version outside 0..5 is stored as given, and indexing Feature_Level
     * with it throws ArrayIndexOutOfBoundsException.
     */
    public void setVersion(int version) { this.version = version; }
    public boolean isEvaluation() { return evaluation; }
    public void setEvaluation(boolean evaluation) { this.evaluation = evaluation; }
}
