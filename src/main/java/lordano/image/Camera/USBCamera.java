/*
 * Gives access to one camera without any window, through a lazily created single instance.
 * Construction lists the connected webcams, selectSCMOS picks the first one whose name starts with
 * "SCMOS", and the later calls act on that choice. The expected order, as main shows, is select,
 * then setResolution while the camera is still closed, then openCamera, then getImage or
 * isImageReady, and finally closeCamera. When no camera is selected, or the selected one is not
 * open, the accessors return false or null instead of throwing.
 */
package lordano.image.Camera;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamException;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;

public class USBCamera {
	private static final Category log=Category.getInstance(USBCamera.class);

	static{
		// resolutions (width,height pairs) for each camera model
		String[] cameraNames={"5100","3100","2000","1300","350"};
		int[][] resolutions=new int[5][];
		// 5100 camera
		resolutions[0]=new int[]{2592,1944,2048,1536,1600,1200,1280,1024};
		// 3100 camera
		resolutions[1]=new int[]{2048,1536,1600,1200,1280,1024};
		// 2000 camera
		resolutions[2]=new int[]{1600,1200,1280,1024,1280,960,800,600};
		// 1300 camera
		resolutions[3]=new int[]{1280,1024,1024,768,800,600};
		// 350 camera
		resolutions[4]=new int[]{640,480};
	}

	/**
	 * list of cameras
	 */
	private List cameras;
	private Webcam selectedCamera;
	private static USBCamera instance=null;
	private USBCamera(){
		String[] message=null;
		try{
			// Waits at most 3000 ms for camera discovery. Each failure is logged and rethrown
			// below as a LordaNoException built from a title, a description and the cause's
			// message, so no instance is created.
			cameras= Webcam.getWebcams(3000);
		}catch(TimeoutException e){
			message=new String[]{"Timeout exception","Searching for camera exceeded allowed time",e.getMessage()};
			log.warn(message[1],e);
		}catch(WebcamException e){
			message=new String[]{"Unknown camera exception","Problem finding camera",e.getMessage()};
			log.error(message[1],e);
		}catch(Exception e){
			message=new String[]{"Unknown  exception","Exception during  looking for camera",e.getMessage()};
			log.error(message[1],e);
		}
		if(message!=null)
			throw new LordaNoException(message[0],message[1],message[2]);
	}
	
	/**
	 * need to get only one instance
	 */
	public static USBCamera getInstance(){
		// If the constructor threw, instance stays null and the next call runs the discovery
		// again.
		if(instance==null)
			instance=new USBCamera();
		return instance;
	}
	
	/**
	 * To find only SCMOS camera in the list with possibly other cameras
	 */
	public boolean selectSCMOS(){
		boolean res=false;
		Iterator it;
		// Only the first match is kept. With no match, or no camera list, selectedCamera keeps its
		// earlier value and false is returned.
		if(cameras!=null&&!cameras.isEmpty()){
			it=cameras.iterator();
			Webcam cam;
			while(it.hasNext()){
				cam=(Webcam)it.next();
				if(cam.getName().startsWith("SCMOS")){
					selectedCamera=cam;
					res=true;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Open selected camera 
	 */
	public boolean openCamera(){
		boolean res=false;
		if(selectedCamera!=null){
			res=selectedCamera.open();
		}
		return res;
	}
	
	/**
	 * get image from the selected camera
	 */
	public BufferedImage getImage(){
		BufferedImage image=null;
		// Returns null instead of waiting when the camera is missing or not opened.
		if(selectedCamera!=null&&selectedCamera.isOpen()){
			image=selectedCamera.getImage();
		}
		return image;
	}
	
	/**
	 * is new image ready
	 */
	public boolean isImageReady(){
		boolean res=false;
		if(selectedCamera!=null&&selectedCamera.isOpen()){
			res=selectedCamera.isImageNew();
		}
		return res;
	}
	
	/**
	 * Return all possible resolutions accepted by selected camera
	 */
	public Dimension[] getResolutions(){
		Dimension[] supports=null;
		WebcamDevice device;
		if(selectedCamera!=null){
			device=	selectedCamera.getDevice();
			if(device!=null){
				supports=device.getResolutions();
			}
		}
		return supports;
	}
	
	/**
	 * Set resolution of the camera so that image will not rely 
	 * on automatic camera resolution selection
	 * @param type index of the predefined resolution
	 */
	public boolean setResolution(int type){
		boolean res=false;
		if(selectedCamera!=null){
			// The resolution is changed only while the camera is closed; for an open camera this
			// returns false.
			if(!selectedCamera.isOpen()){
				Dimension d=null;
				// Types 0 to 3 map to 800x600, 1280x960, 1280x1024 and 1600x1200, so
				// setResolution(2) asks for 1280x1024. Any other type leaves d null, and false is
				// returned.
				switch(type){
				case 0:
					d=new Dimension(800,600);
					break;
				case 1:
					d=new Dimension(1280,960);
					break;
				case 2:
					d=new Dimension(1280,1024);
					break;
				case 3:
					d=new Dimension(1600,1200);
					break;
				default:
					break;
				}
				if(d!=null){
					WebcamDevice device;
					device=	selectedCamera.getDevice();
					if(null!=device){
						device.setResolution(d);
						res=true;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Close camera and terminate all its tasks
	 */
	public void closeCamera(){
		// selectedCamera is cleared only when it was open, so after closing, selectSCMOS must run
		// again before openCamera can succeed.
		if(selectedCamera!=null&&selectedCamera.isOpen()){
			selectedCamera.close();
			selectedCamera=null;
		}
	}
	
	
	/**
	 *  Test 
	 * @param args
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		USBCamera cam=USBCamera.getInstance();
		if(cam!=null){
			// Test sequence: the resolution is set between selecting and opening because
			// setResolution refuses an open camera; reading the resolutions before and after shows
			// the device's list.
			if(cam.selectSCMOS()){
				cam.getResolutions();
				cam.setResolution(2);
				cam.getResolutions();
				
				boolean opened=cam.openCamera();
				if(opened){
					BufferedImage img=	cam.getImage();
					
					if(null!=img){
						log.info("Image size (HxW)="+img.getHeight()+"x"+img.getWidth());
						log.info("Image type:"+img.getType());
					}
				}
			}
			
		}

	}

}
