/*
 * Holds a camera panel under a menu bar with File and Setting menus, from which the user saves the
 * current image, edits the reticle or stores the reticle settings. setPanel must be called before
 * any menu action, because each action works on the panel set last. hasLibraries separately checks
 * that the camera jars can be found.
 */
package lordano.image.Camera;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;

import org.apache.log4j.Category;

import lordano.utils.Handler;

public class WebcamMenuContainer extends JRootPane {
	private static Category log=Category.getInstance(WebcamMenuContainer.class);
	/**
	 * Listed jar files whose presence hasLibraries() checks on the class path, else through Handler.
	 */
	private static final String[] requiredLibraries={"webcam-capture-0.3.12.jar","bridj-0.7.0.jar","slf4j-api-1.7.2.jar"};
	private static final long serialVersionUID = -6370213975208184674L;
	private TFWebcamPanel m_panel;
	private ActionHandler m_action;
	private boolean m_docked;

	
	 public static boolean hasLibraries(){
		 // The application class loader is no URLClassLoader since Java 9: the jars on the class
		 // path are listed through their manifests.
		 StringBuilder jars=new StringBuilder();
		 try{
			 for(java.util.Enumeration<java.net.URL> e=WebcamMenuContainer.class.getClassLoader().getResources("META-INF/MANIFEST.MF");e.hasMoreElements();)
				 jars.append(e.nextElement()).append(' ');
		 }catch(java.io.IOException e){
			 log.warn("Problem listing the class path",e);
		 }
		 boolean found=true;
		 for(String library:requiredLibraries)
			 found&=jars.indexOf(library)!=-1;
		 // Found stays true only if every required jar name appears in the URLs. Otherwise the
		 // check falls back to Handler; an IOException leaves the string empty and also ends up
		 // there.
		 return found || Handler.instance().isLibraryExist(requiredLibraries);
	 }
	 
	/**
	 * Reads container.m_panel when the event arrives, so after a camera switch the actions apply
	 * to the new panel.
	 */
	final class ActionHandler implements ActionListener{
		private WebcamMenuContainer container;
		ActionHandler(){
			container= WebcamMenuContainer.this;
		}
		@Override
		public final void actionPerformed(ActionEvent evt){
			String action=evt.getActionCommand();
			// Dispatch is by the command strings set in the constructor, not by the labels: the
			// item labelled "Reticle Setting" carries "Reticle setting". Unknown commands do
			// nothing.
			if("SaveImage".equals(action)){
				boolean saved=Handler.instance().saveImage(container.m_panel);
				if(saved)
					Handler.instance().showToaster("Operation successful, Image is saved");
				return;
			}
			if("Reticle setting".equals(action)){
				ReticleSettingPanel panel=new ReticleSettingPanel((CameraPicturePainter)container.m_panel.getPainter());
				panel.displayDialog();
				return;
			}
			// Copies the painter's reticle colour, position fraction, diameter and type into
			// ReticleProperties and marks them updated. A failure, such as a painter that is not a
			// CameraPicturePainter, is only logged.
			if("save_settings".equals(action)){
				try{
					CameraPicturePainter painter=(CameraPicturePainter)container.m_panel.getPainter();
					ReticleProperties.getInstance().setReticleColor(painter.getReticleColor());
					ReticleProperties.getInstance().setReticlePosition(painter.getReticleLocationFraction());
					ReticleProperties.getInstance().setReticleSize(painter.getDiameter());
					ReticleProperties.getInstance().setReticleType(painter.getReticleType());
					ReticleProperties.getInstance().setUpdated(true);
				}catch(Exception e){
					log.warn("Problem during setting reticle values to properties",e);
				}
				return;
			}
		}
	}
	 
	public WebcamMenuContainer(){
		m_action=new ActionHandler();
		JMenuBar bar= new JMenuBar();
		// file menu
		JMenu fileMenu=new JMenu("File");
		fileMenu.setMnemonic('F');
		JMenuItem saveMenu=Handler.instance().createMenuItem("SaveImage", KeyEvent.VK_S, 0,
				"Save selected image to file or paste to clipboard");
		saveMenu.setActionCommand("SaveImage");
		saveMenu.addActionListener(m_action);
		fileMenu.add(saveMenu);
		bar.add(fileMenu);
		// Setting menu
		JMenu settingMenu=new JMenu("Setting");
		settingMenu.setMnemonic('T');
		JMenuItem itemSettings=Handler.instance().createMenuItem("Reticle Setting", KeyEvent.VK_R, 0,
				"Set type and color of the reticle");
		itemSettings.setActionCommand("Reticle setting");
		itemSettings.addActionListener(m_action);
		settingMenu.add(itemSettings);
		JMenuItem saveSetting=Handler.instance().createMenuItem("Save Setting", KeyEvent.VK_T, 0,
				"Save current settings to properties file");
		saveSetting.setActionCommand("save_settings");
		saveSetting.addActionListener(m_action);
		settingMenu.add(saveSetting);
		bar.add(settingMenu);
		
		setJMenuBar(bar);		
		
		// The docked state is read once here; later changes in ReticleProperties do not reach this
		// field.
		m_docked=ReticleProperties.getInstance().isDocked();
	}
	

	public boolean isDocked(){
		return m_docked;
	}
	
	/**
	 * Adds the panel without removing an earlier one; the viewers take the old panel out first,
	 * through removePanel or through its parent.
	 */
	public void setPanel(TFWebcamPanel panel){
		getContentPane().add(panel);
		m_panel=panel;
	}
	public void removePanel(TFWebcamPanel panel){
		getContentPane().remove(panel);
	}
}
