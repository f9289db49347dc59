package lordano.utils;

import ij.ImagePlus;
import ij.gui.ImageWindow;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;

public class MemoryMonitorWindow implements Runnable {

	private int width=300, height=100;
	private ImageProcessor ip;

    // keep track of how many frame we put up
    private int frameCount;

    // how many data points to save
    private float samples[];

    // where to add a new data point
    private int sampleIndex;

    private long usedMemory;

    // amount of memory by which to scale the graph
    private long memoryScale = 1024 * 1024 * 10;

	public MemoryMonitorWindow() {
		// A 300 by 100 grey image; white fill and a snapshot give a clean background that reset
		// restores every frame.
		ip = new ByteProcessor(width, height, new byte[width*height], null);
		ip.setColor(Color.white);
		ip.fill();
		ip.setColor(Color.black);
		ip.setFont(new Font("SansSerif",Font.PLAIN,10));
		ip.setAntialiasedText(true);
		ip.snapshot();
	}

	public void run() {
		ImagePlus imp = new ImagePlus("Memory", ip);
		ImageWindow.centerNextImage();
		imp.show();
        imp.lock();
        ImageWindow win = imp.getWindow();
        win.getCanvas();

        // One more slot than pixel columns, so the ring holds width samples plus the write slot.
        samples = new float[width+1];
        System.currentTimeMillis();
        win.running = true;
        while (win.running) {
			try {
				updateGraph();
				Runtime rt = Runtime.getRuntime();
				// Integer division before widening drops the fraction, so values are whole
				// megabytes.
				double freeMem = rt.freeMemory()/1048576L;
				double maxMem = rt.maxMemory()/1048576L;
				double totalMem = rt.totalMemory()/1048576L;
				double usedMem = totalMem - freeMem;
				double percent = 100*usedMem/maxMem;
				String s = "Used: "+UtilsLeo.trimDoubleToString(usedMem, 2)
				+ "MB[ "+UtilsLeo.trimDoubleToString(percent, 2)
				+"%] Allocated: "+ UtilsLeo.trimDoubleToString(totalMem, 2)
				+" Total: "+UtilsLeo.trimDoubleToString(maxMem, 2);
				ip.moveTo(2,15);
				ip.drawString(s);
				imp.updateAndDraw();
	            Thread.sleep(100);
	            frameCount++;
			}
			catch(Exception e) {
			}
		}
	    imp.unlock();
	}


	// keep a history of memory usage graph
    private void updateGraph()
    {
        Runtime rt = Runtime.getRuntime();
        long bytesTotal = rt.totalMemory();

        long bytesUsed = bytesTotal - rt.freeMemory();

        // record the used memory every tenth frame
        if (frameCount % 10 == 0)
            usedMemory = bytesUsed;

        // should the graph be auto-scaled?
        if (memoryScale < bytesTotal * 0.5)
            memoryScale = bytesTotal / 2;
        else
            memoryScale = 2 * bytesTotal;

        // add new 'used memory' sample
        samples[sampleIndex++] = bytesUsed;
        // loop through to 'past' when sample size reached
        if (sampleIndex == samples.length)
            sampleIndex = 0;


        ip.reset();
		// Drawing starts just after the newest sample, so the oldest sample lands at x 0 and the
		// newest on the right.
		int index = 1 + sampleIndex;
		if (index == samples.length)
			index = 0;
		// Pixels per byte; a sample equal to memoryScale reaches the top, for example 20 MB used
		// on a 20 MB scale.
		double graphScale = (double)height/memoryScale;
		ip.moveTo(0,height-(int)(samples[index]*graphScale));
        for (int x=1; x<width; x++) {
            index++;
            if (index==samples.length)
                index = 0;
            ip.lineTo(x, height-(int)(samples[index]*graphScale));
        }
    }
	
	
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		// The window is built but never started, so nothing shows until run is called on a thread.
		MemoryMonitorWindow mmw = new MemoryMonitorWindow();
	}
}
