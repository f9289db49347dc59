/*
 * Shows an About dialog, modal or not as the caller asks, whose tabs display a splash image,
 * product and runtime information, registration details when the product is registered, and
 * release notes. The constructor builds the tabs in that order, keeps the Info and Registration
 * tabs within the splash image's preferred size, then packs the dialog. The inner panels are
 * non-static and read the outer title_fnt for their caption labels, so they are built from the
 * constructor, after the field initializers have run. Closing the window hides and disposes it,
 * and setVisible centers the dialog on screen when showing if UtilsLeo.visibleWindowAlt returns
 * false.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Evaluation;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

public class AboutTFDialog extends JDialog {

    /**
     * The Info tab; after clamping, its preferred size is reused for the Registration tab.
     */
    ProductInfoPanel   m_infoPanel;

    private final Color button_clr  = Handler.instance().getButtonBackground();
    private final Font  button_fnt  = Constants.buttons_font;
    private final Font  list_fnt    = Constants.list_font;
    /**
     * Font for the caption labels in the left column of the Registration and Info tabs; it also
     * marks an expired subscription.
     */
    private final Font  title_fnt   = Constants.title_font;

    private JTabbedPane     tp_picture;

    public AboutTFDialog(Frame parent, boolean modal){
        super(parent,modal);


        // Closing hides the dialog and then disposes it, releasing its native window resources
        // rather than only hiding it.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        tp_picture = new JTabbedPane();

        JPanel aboutPanel =  new JPanel();
        // The splash image name comes from the Splash property of the application configuration,
        // and that image sets the size the text tabs are fitted to.
        String splsh_imageName = Handler.instance().getApplicationConfig().getProperty("Splash");
        JLabel plt_label = new JLabel( Handler.instance().getImage(splsh_imageName) );


        tp_picture.setBorder( Constants.getBorder(2 , "") );

        //Keep the info panel dimension
        Dimension picturedim = plt_label.getPreferredSize();
        plt_label.setPreferredSize(picturedim);

        aboutPanel.setLayout(new BorderLayout());
        aboutPanel.add( plt_label);
        tp_picture.addTab("About", aboutPanel);

        //TFProduct Info Panel
        m_infoPanel = new ProductInfoPanel();
        tp_picture.addTab( "Info", m_infoPanel );

        // validate lays out the panel so that getPreferredSize reflects its full contents before
        // it is clamped.
        m_infoPanel.validate();

        Dimension d = m_infoPanel.getPreferredSize();

        // Each dimension is clamped separately: an image of 400x300 and an info panel wanting
        // 520x280 give 400x280.
        if (d.width > picturedim.width )
            d.width = picturedim.width;

        if (d.height > picturedim.height)
            d.height=picturedim.height;

        m_infoPanel.setPreferredSize(d);

        // The Registration tab appears only for a registered product and takes the same clamped
        // size as the Info tab.
        if ( Handler.instance().isRegisted() ) {
            RegistrationPanel regPanel = new RegistrationPanel();
            regPanel.setPreferredSize(d);
            tp_picture.addTab("Registration", regPanel);
        }

        ReleaseNotesPanel releaseNotesPanel = new ReleaseNotesPanel();
        tp_picture.addTab("Release Notes",releaseNotesPanel);

        this.getContentPane().add(tp_picture, BorderLayout.CENTER);

        setTitle("About");
        // pack runs after all tabs are added, so the dialog's size accounts for every tab;
        // setVisible uses that size for centering.
        pack();

    }

     /**
      * Centers only when showing and UtilsLeo.visibleWindowAlt returns false. The location is the
      * screen center minus half the dialog size, so a 1920x1080 screen and a 600x400 dialog put
      * the top-left corner at (660, 340). The superclass call runs in every case, so hiding still
      * works.
      */
     public void setVisible(boolean visble){

        if ( !UtilsLeo.visibleWindowAlt(visble, this) && visble ) {
        	Dimension dSC = getToolkit().getScreenSize();
        	Dimension d = this.getSize();
        	this.setLocation (dSC.width/2 - d.width/2, dSC.height/2 - d.height/2);
        }

        super.setVisible(visble);
    }

    /**
     * Preview entry point: sets the look and feel and shows a modal dialog owned by a new,
     * never-shown frame, so the call blocks until the dialog closes.
     */
    public static void main(String[] args) {

        Handler.instance().setLookFeel();

        AboutTFDialog dlg = new AboutTFDialog(new JFrame(), true);
        dlg.setVisible(true);
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Release Notes Panel
    //
    final class ReleaseNotesPanel extends JPanel {

        /**
         * Fills a text area with Version.Description and adds it through createScrolledComponent
         * with 500, 400 and the title Release Notes.
         */
        ReleaseNotesPanel() {
            super(true);

            setLayout( new BorderLayout() );

            JTextArea notes = new JTextArea();
            notes.append(Version.Description());
            add( Handler.instance().createScrolledComponent( 500, 400, notes, "Release Notes") );
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Registration Panel
    //
    final class RegistrationPanel extends JPanel {

        /**
         * Lays out a title row spanning two columns, then seven caption and value rows, with
         * captions in column 0 in the title font and values in column 1.
         */
        RegistrationPanel() {
            super(true);
            setBorder( Constants.getBorder(2 , "") );
            GridBagLayout     gridbag = new GridBagLayout();
            setLayout( gridbag );

            // Initial constraints are cell (0,0), one cell, full weights, west anchor, no fill and
            // 5-pixel insets; later rows change only the fields they need, so values set for one
            // row carry over to the next.
            GridBagConstraints c = new GridBagConstraints(
                    0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0 );

            // The user, company, level, version, type and password rows all read from this one
            // registry object.
            Registration registry = Handler.instance().getRegistry();

            // Label Section
            JLabel ptitleLabel = new JLabel("Registration Information" );

            ptitleLabel.setForeground(Color.black);
            ptitleLabel.setFont(new Font ("Arial", Font.PLAIN, 18));
            c.gridwidth = 2;

            gridbag.setConstraints( ptitleLabel, c );
            this.add( ptitleLabel);

            JLabel userNameLabel = new JLabel("User Name:" );

            userNameLabel.setForeground(Color.black);
            userNameLabel.setFont(title_fnt);
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = 1;
            // The first row gets a 10-pixel top gap below the title; every later row keeps the 0
            // top inset set for this row's value cell.
            c.insets = new Insets(10, 5, 5, 5);

            gridbag.setConstraints( userNameLabel, c );
            this.add( userNameLabel);

            JLabel userNameText = new JLabel(registry.getUserName(), SwingConstants.LEADING );

            c.gridx = 1;
            c.gridy = 1;
            c.insets = new Insets(0, 5, 5, 5);

            gridbag.setConstraints( userNameText, c );
            this.add( userNameText );

            JLabel companyLabel = new JLabel("Company:" );

            companyLabel.setForeground(Color.black);
            companyLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 2;

            gridbag.setConstraints( companyLabel, c );
            this.add( companyLabel);

            JLabel companyText = new JLabel(registry.getCompanyName(), SwingConstants.LEADING );

            c.gridx = 1;
            c.gridy = 2;

            gridbag.setConstraints( companyText, c );
            this.add( companyText );

            JLabel levelLabel = new JLabel("Capability Level:" );

            levelLabel.setForeground(Color.black);
            levelLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 3;

            gridbag.setConstraints( levelLabel, c );
            this.add( levelLabel);

            // The registry level is used as an index into Capability_Type, so it must lie within
            // that array's bounds or construction throws.
            JLabel levelText = new JLabel( ConfigurationManager.Capability_Type [registry.getLevel()], SwingConstants.LEADING );

            c.gridx = 1;
            c.gridy = 3;

            gridbag.setConstraints( levelText, c );
            this.add( levelText );

            JLabel  versionLabel = new JLabel("Version:" );

            versionLabel.setForeground(Color.black);
            versionLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 4;

            gridbag.setConstraints( versionLabel, c );
            this.add( versionLabel );

            // In the same way, getVersion indexes Feature_Level and must be within its bounds.
            JLabel versionText = new JLabel( ConfigurationManager.Feature_Level[registry.getVersion()], SwingConstants.LEADING );

            c.gridx = 1;
            c.gridy = 4;

            gridbag.setConstraints( versionText, c );
            this.add( versionText );

            JLabel regTypeLabel = new JLabel("Registration Type:" );

            regTypeLabel.setForeground(Color.black);
            regTypeLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 5;

            gridbag.setConstraints( regTypeLabel, c );
            this.add( regTypeLabel );

            // The type reads Full unless the registration is an evaluation. In that case the
            // evaluation's display date is appended when an evaluation is found; otherwise the
            // text stays Time limited: with nothing after it.
            String strType =  "Full";
            if ( registry.isEvaluation() ) {
                strType = "Time limited: ";
                Evaluation eval =  new EvaluationManager().getEvaluation();
                if ( eval != null )
                    strType += eval.getDisplayDate();
            }

            JLabel regTypeText = new JLabel( strType, SwingConstants.LEADING);

            c.gridx = 1;
            c.gridy = 5;

            gridbag.setConstraints( regTypeText, c );
            this.add( regTypeText );

            JLabel passLabel = new JLabel("Password enabled:" );

            passLabel.setForeground(Color.black);
            passLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 6;

            gridbag.setConstraints( passLabel, c );
            this.add( passLabel );

            String strPassEn = "No";
            if ( registry.isPasswordEnabled() )
                strPassEn = "Yes";

            JLabel passEnText = new JLabel( strPassEn );

            c.gridx = 1;
            c.gridy = 6;

            gridbag.setConstraints( passEnText, c );
            this.add( passEnText );

            JLabel SubDescLabel = new JLabel("Annual Subscription:" );

            SubDescLabel.setForeground(Color.black);
            SubDescLabel.setFont(title_fnt);
            c.gridx = 0;
            c.gridy = 7;

            gridbag.setConstraints( SubDescLabel, c );
            this.add( SubDescLabel);

            // Validity and start date come from RegistryManager rather than from the registry
            // object used above.
            boolean subValid = RegistryManager.instance().isSubscriptionValid();
            Date subDate = RegistryManager.instance().getSubscriptionDate();

            JLabel subText = new JLabel();
            c.gridx = 1;
            c.gridy = 7;

            gridbag.setConstraints( subText, c );
            this.add( subText );

            String strSub = "";
            if (subValid) {
                strSub += "Valid: ";
            } else {
                // An expired subscription is shown in the caption font so it stands apart from the
                // plain value labels.
                strSub += "Expired: ";
                subText.setFont(title_fnt);
            }
            // Without a start date the period reads N/A after the Valid or Expired prefix.
            if (subDate == null)
                strSub += "N/A";
            else {
                // The end is a copy of the start with its year raised by one. getYear and setYear
                // use the same offset, so adding 1 moves only the year. Both ends are formatted in
                // the default locale's date style.
                Date end = new Date(subDate.getTime());
                end.setYear(subDate.getYear() + 1);
                DateFormat format = DateFormat.getDateInstance();
                strSub += format.format(subDate) +  " - " + format.format(end);
            }
            subText.setText(strSub);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Product Information Panel
    //
    final class ProductInfoPanel extends  JPanel {

        /**
         * Lays out a title row with the frame icon, eight caption and value rows of product and
         * runtime facts, and a footer that takes the remaining space.
         */
        ProductInfoPanel() {
            super(true);
            setBorder( Constants.getBorder(2 , "") );
            GridBagLayout     gridbag = new GridBagLayout();
            setLayout( gridbag );

            GridBagConstraints c = new GridBagConstraints(
                    0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0 );


            // The application name feeds the title, the user directory path and the footer.
            String name = Handler.instance().getApplicationConfig().getProperty("Name");
            // Label Section
            JLabel ptitleLabel = new JLabel(name +  " release" + Version.getVersion() + " Product Information",
                Handler.instance().getImage( Handler.instance().getFrameIconName()),
                SwingConstants.LEADING );

            ptitleLabel.setForeground(Color.black);
            ptitleLabel.setFont(new Font ("Arial", Font.PLAIN, 18));
            c.gridwidth = 2;

            gridbag.setConstraints( ptitleLabel, c );
            this.add( ptitleLabel);

            JLabel versionLabel = new JLabel("Product Version:" );

            versionLabel.setForeground(Color.black);
            versionLabel.setFont(title_fnt);
            // Captions get a fixed width so the value column lines up, and value labels get their
            // own fixed widths.
            versionLabel.setPreferredSize(new Dimension(120,30));
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = 1;
            c.insets = new Insets(10, 5, 5, 5);

            gridbag.setConstraints( versionLabel, c );
            this.add( versionLabel);

            JLabel versionvalueLabel = new JLabel( Version.getVersion() + "(build " +Version.getBuildString() + ")" );

            versionvalueLabel.setPreferredSize(new Dimension(230,30));
            c.gridx = 1;

            gridbag.setConstraints( versionvalueLabel, c );
            this.add( versionvalueLabel);

             JLabel versionLevelLabel = new JLabel("Version Level:" );

            versionLevelLabel.setForeground(Color.black);
            versionLevelLabel.setFont(title_fnt);
            versionLevelLabel.setPreferredSize(new Dimension(120,30));
            c.gridx = 0;
            c.gridy = 2;
            c.insets = new Insets(0, 5, 5, 5);

            gridbag.setConstraints( versionLevelLabel, c );
            this.add( versionLevelLabel);

            // Builds the level text from the registration and evaluation state. An unregistered
            // product that is not evaluating gives Unregistered version. A product registered at
            // feature level 1 while evaluating gives Registered, then Feature_Level[1], then ,
            // Time Limited Evaluation version.
            String s = "Unregistered";
            if ( Handler.instance().isRegisted()) {
                int feature_level = Handler.instance().getRegistry().getVersion();
                s= "Registered " + ConfigurationManager.Feature_Level[feature_level];
            }

            if ( Handler.instance().isEvaluation() )
                s += ", Time Limited Evaluation";

            s+=" version";

            JLabel versionLevelvalueLabel = new JLabel( s );
            versionLevelvalueLabel.setPreferredSize(new Dimension(230,30));
            c.gridx = 1;
            c.gridy = 2;

            gridbag.setConstraints( versionLevelvalueLabel, c );
            this.add( versionLevelvalueLabel);

            JLabel OSLabel = new JLabel("Operating System:" );

            OSLabel.setForeground(Color.black);
            OSLabel.setFont(title_fnt);
            OSLabel.setPreferredSize(new Dimension(120,30));
            c.gridx = 0;
            c.gridy = 3;

            gridbag.setConstraints( OSLabel, c );
            this.add( OSLabel);

            // The OS name and version are joined with a comma and no space; the JVM row below does
            // the same.
            s = System.getProperty("os.name") + "," + System.getProperty("os.version");

            JLabel OSvalueLabel = new JLabel( s);
            OSvalueLabel.setPreferredSize(new Dimension(300,30));
            c.gridx =1;
            c.gridy = 3;

            gridbag.setConstraints( OSvalueLabel, c );
            this.add( OSvalueLabel);

            JLabel jvmLabel = new JLabel("Java Version:" );

            jvmLabel.setForeground(Color.black);
            jvmLabel.setFont(title_fnt);
            jvmLabel.setPreferredSize(new Dimension(120,30));
            c.gridx = 0;
            c.gridy = 4;

            gridbag.setConstraints( jvmLabel, c );
            this.add( jvmLabel);

            s = System.getProperty("java.version");

             JLabel javavalueLabel = new JLabel( s);
            javavalueLabel.setPreferredSize(new Dimension(300,30));
            c.gridx =1;
            c.gridy = 4;

            gridbag.setConstraints( javavalueLabel, c );
            this.add( javavalueLabel);

            JLabel jvmNameLabel = new JLabel("JVM:" );

            jvmNameLabel.setForeground(Color.black);
            jvmNameLabel.setFont(title_fnt);
            jvmNameLabel.setPreferredSize(new Dimension(120,30));
            c.gridx = 0;
            c.gridy = 5;

            gridbag.setConstraints( jvmNameLabel, c );
            this.add( jvmNameLabel);

            s = System.getProperty("java.vm.name") + "," + System.getProperty("java.vm.version");

             JLabel jvmNamelValueLabel = new JLabel( s);
            jvmNamelValueLabel.setPreferredSize(new Dimension(300,30));
            c.gridx =1;
            c.gridy = 5;

            gridbag.setConstraints( jvmNamelValueLabel, c );
            this.add( jvmNamelValueLabel);

            JLabel jvmVendorLabel = new JLabel("JVM Vendor:" );

            jvmVendorLabel.setForeground(Color.black);
            jvmVendorLabel.setFont(title_fnt);
            jvmVendorLabel.setPreferredSize(new Dimension(120,30));
            c.gridx = 0;
            c.gridy = 6;

            gridbag.setConstraints( jvmVendorLabel, c );
            this.add( jvmVendorLabel);

            JLabel jvmVendorValueLabel = new JLabel( System.getProperty("java.vm.vendor") );
            jvmVendorValueLabel.setPreferredSize(new Dimension(200,30));
            c.gridx =1;
            c.gridy = 6;

            gridbag.setConstraints( jvmVendorValueLabel, c );
            this.add( jvmVendorValueLabel);

            JLabel installLabel = new JLabel("Installation Directory:" );

            installLabel.setForeground(Color.black);
            installLabel.setFont(title_fnt);
            installLabel.setPreferredSize(new Dimension(110,30));
            c.gridx = 0;
            c.gridy = 7;

            gridbag.setConstraints( installLabel, c );
            this.add( installLabel);

            JLabel installlValueLabel = new JLabel( System.getProperty("user.home") );

            installlValueLabel.setPreferredSize(new Dimension(200,30));
            c.gridx =1;
            c.gridy = 7;

            gridbag.setConstraints( installlValueLabel, c );
            this.add( installlValueLabel);

            JLabel userLabel = new JLabel("User Directory:" );

            userLabel.setForeground(Color.black);
            userLabel.setFont(title_fnt);
            userLabel.setPreferredSize(new Dimension(110,30));
            c.gridx = 0;
            c.gridy = 8;

            gridbag.setConstraints( userLabel, c );
            this.add( userLabel);

            // The user directory shown is Constants.USER_DIR, then the platform separator, then
            // the application name.
            s = Constants.USER_DIR + File.separator + name;

            JLabel userValueLabel = new JLabel( s);
            userValueLabel.setPreferredSize(new Dimension(360,30));
            c.gridx =1;
            c.gridy = 8;

            gridbag.setConstraints( userValueLabel, c );
            this.add( userValueLabel);


            // The two footer lines are combined by assembleHtml into the text of one label.
            String msg1[] = new String[2];
            msg1[0] = name + " is a part of TFCompanion&trade; family of thin-film data analysis software";
            msg1[1] = "developed by and licensed from Example Vendor Ltd.: https://www.vendor.example";

            String new_msg = Handler.instance().assembleHtml(msg1);

            c.gridx = 0;
            c.gridy = 9;
            // The footer spans four columns and fills both ways, so with its weights it takes the
            // space left below the rows.
            c.gridwidth = 4;

            c.weighty = 1.0D;
            c.fill = GridBagConstraints.BOTH;

            JLabel trl = new JLabel(new_msg);
            gridbag.setConstraints(trl, c);
            this.add(trl);

        }
    }
}
