/*
 * Plots result sets taken from an event queue, reusing one Plot and one PlotDialog across them.
 * The spectra are fixed when the manager is built. run polls the queue given to setQueue every 500
 * ms until it holds something. It then takes each queued result vector, converts it with
 * ResultsData against those spectra, rebuilds the plot sources and shows the dialog, pausing one
 * second between sets. run returns as soon as the queue is empty, so results posted after that are
 * not plotted by this run.
 */
package lordano.utils;

import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.ui.dialog.PlotDialog;
import lordano.utils.chart.ElliChartable;

/**
 * Waits for results to be posted into the event queue and plots each set of results
 * taken from the queue.
 */
public class PlotManager
    implements Runnable
{
    private List results;
    private ElliSpectrum[] spectra;
    private Plot plot;
    private PlotDialog plotDialog;
    private Frame frame;
    private EventQueue eventQueue;
    
    public PlotManager(List results, ElliSpectrum[] spectra)
    {
        setSpectra(results, spectra);
    }

    public PlotManager(ElliSpectrum[] spectra)
    {
        setSpectra(spectra);
    }

    public void setSpectra(List results, ElliSpectrum[] spectra)
    {
        this.results = results;

        int length = spectra.length;
        // Copies the references into a new array, so later changes to the caller's array do not
        // change which spectra are used.
        this.spectra = new ElliSpectrum[length];
        for(int k=0;k<length;k++)
        {
            this.spectra[k] = spectra[k];
        }
    }
    public void setSpectra(ElliSpectrum[] spectra)
    {
        int length = spectra.length;
        this.spectra = new ElliSpectrum[length];
        for(int k=0;k<length;k++)
        {
            this.spectra[k] = spectra[k];
        }
    }
    public void setResults(Vector results)
    {
        this.results = results;
    }
    /**
     * Must be called before run, which reads the queue at once.
     */
    public void setQueue(EventQueue queue)
    {
        this.eventQueue = queue;
    }

    public void run()
    {
        while(this.eventQueue.isEmpty())
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
            }
        }
        while ( !this.eventQueue.isEmpty() )
        {
            try
            {
                this.results = (Vector)eventQueue.getNextEvent();
            }
            catch (InterruptedException e)
            {
            }
            ResultsData results_data = new ResultsData(results,spectra);

            if ( plot == null )
            {
                System.out.println("PlotManager:: new Plot is created");
                plot = new Plot(results_data.getElliData(), results_data.getRefData(), results_data.getTransData());
            }
            else
            {
                // Plot.setSpectra only replaces arrays that are non-null, so a category missing
                // from this result set keeps the previous set's spectra.
                plot.setSpectra(results_data.getElliData(), results_data.getRefData(), results_data.getTransData());
            }
            plot.setPlotSource();
            if ( this.frame == null )
            {
                this.frame = new Frame();
            }
            if ( plotDialog == null )
            {
                plotDialog = new PlotDialog(frame);
            }
            ElliChartable[] sources = plot.getPlotSources();
            plotDialog.setPlot(sources[0],sources[1]);
            long start = System.currentTimeMillis();
            System.out.println("Plot is rendering....");
            plotDialog.setVisible(true);
            try
            {
                Thread.currentThread().sleep(1000);
            }
            catch (InterruptedException f)
            {
            }
        }
    }
}
