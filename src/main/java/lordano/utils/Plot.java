package lordano.utils;

import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.ui.dialog.PlotDialog;
import lordano.utils.chart.ElliChartable;
import lordano.utils.chart.ElliPlotSource_Gen;

/**
 * Builds up to two plot sources from ellipsometric, reflectance and transmittance spectra and
 * shows them in a PlotDialog. It runs as a Runnable so plotting can happen off the caller's
 * thread.
 */
public class Plot
    implements Runnable
{
    /** set of spectra from elipsometric data */
    private ElliSpectrum[] elliSpectra;
    /** set of spectra from reflectance measured data */
    private ElliSpectrum[] refSpectra;
    /** set of spectra from transmittance measured data */
    private ElliSpectrum[] transSpectra;
    /**
     * Array <code>plot_sources</code> is array of two plot sources.
     * The first place holds elipsometric data, the second one holds
     * reflectance or transmittance data. Transmittance data is put in the first place
     * when the second one holds reflectance and there is no elipsometric data.
     */
    private ElliPlotSource_Gen[] plotSources;
    private Frame frame;
    private PlotDialog plotDialog;
    
    /**
     * Creates a plot from already separated ellipsometric, reflectance and transmittance spectra.
     */
    public Plot(ElliSpectrum[] elli_spectra,
                ElliSpectrum[] refl_spectra,
                ElliSpectrum[] trans_spectra)
    {
        String dir = Constants.icons_directory;
        setSpectra(elli_spectra, refl_spectra, trans_spectra);
    }
    
    public Plot(List results, ElliSpectrum[] spectra)
    {
        String dir = Constants.icons_directory;
        long start = System.currentTimeMillis();
        ResultsData results_data = new ResultsData(results,spectra);
        setSpectra(results_data.getElliData(), results_data.getRefData(), results_data.getTransData());
        long end = System.currentTimeMillis();
        System.out.println("Data conversion time: "+(end-start));
    }

    /**
     * Each non-null array is copied shallowly. A null argument leaves the earlier array in place,
     * so calling this again does not clear a data kind that has become absent.
     */
    public void setSpectra(ElliSpectrum[] elli_spectra, ElliSpectrum[] refl_spectra, ElliSpectrum[] trans_spectra)
    {
        int length;
        if (elli_spectra!=null)
        {
            length = elli_spectra.length;
            this.elliSpectra = new ElliSpectrum[length];
            System.arraycopy(elli_spectra,0,this.elliSpectra,0,length);
        }
        if (refl_spectra != null)
        {
            length = refl_spectra.length;
            this.refSpectra = new ElliSpectrum[length];
            System.arraycopy(refl_spectra,0,this.refSpectra,0,length);
        }
        if (trans_spectra != null)
        {
            length = trans_spectra.length;
            this.transSpectra = new ElliSpectrum[length];
            System.arraycopy(trans_spectra,0,this.transSpectra,0,length);
        }
    }

    public ElliChartable[] getPlotSources()
    {
        return plotSources;
    }

    /**
     * Plot sources are rebuilt from scratch on each call; a slot left null means there is no data
     * of that kind.
     */
    public void setPlotSource()
    {
        plotSources = new ElliPlotSource_Gen[2];
        try
        {
            // Set ellipsometric data points
            myVector elli_points=null;
            Vector elli_params=null;
            if ( elliSpectra != null )
            {
                elli_points = new myVector(elliSpectra.length); // Ellipsometric data is not stacked
                elli_points.addElement(elliSpectra);
                boolean deg = elliSpectra[0].m_type.equals("wavelength");
                // Element 0 is read, so one ellipsometric spectrum suffices. The
                // "Reflectance" entry is removed from that spectrum's own vector, which is then
                // shared by every entry of elli_params.
                Vector select_params = elliSpectra[0].getSelectParam();
                if ( select_params.contains("Reflectance"))
                {
                    select_params.remove("Reflectance");
                }
                elli_params = new Vector(elliSpectra.length);
                for(int k=0;k<elliSpectra.length;k++)
                {
                    elli_params.addElement(select_params);
                }
                plotSources[0] = new ElliPlotSource_Gen(1, 0, 1, 1, elli_points,"Ellipsometry Data",elli_params);
            }
            else
            {
                plotSources[0] = null;
            }

            myVector refl_points=null;
            Vector refl_params = null;
            if ( refSpectra != null )
            {
                refl_points = new myVector(1); // Reflectance data is stacked, length==1
                // Reflectance spectra come in pairs of consecutive elements; each pair is one
                // stacked measurement. An odd length would go past the end through ++index.
                if (refSpectra.length == 2)
                {
                    // only one measurement
                    refl_points.addElement(refSpectra);
                }
                else
                {
                    ElliSpectrum[] stacked;
                    for(int index = 0, length=refSpectra.length; index<length; ++index)
                    {
                        stacked = new ElliSpectrum[2];
                        stacked[0] = refSpectra[index];
                        stacked[1] = refSpectra[++index];
                        refl_points.addElement(stacked);
                    }
                }
                refl_params = new Vector(refSpectra.length);
                
                for(int k=0;k<refSpectra.length;k++)
                {
                    // One parameter vector is kept per pair, taken from the second spectrum of
                    // that pair.
                    if ( UtilsLeo.even(k) == false)
                    {
                        // put parameters for every second measurement
                        Vector vect = refSpectra[k].getSelectParam();
                        if ( !vect.contains("Reflectance"))
                        {
                            vect.addElement("Reflectance");
                        }
                        refl_params.addElement(vect);
                    }
                }
                plotSources[1] = new ElliPlotSource_Gen(1, 0, 1, 1, refl_points,"Reflectance Data",refl_params);
            }
            else
            {
                plotSources[1] = null;
            }

            if ( transSpectra == null )
            {
                return;
            }
            /*
             * Transmittance data goes to the second plot source, or to the first one if
             * reflectance occupies the second and there is no ellipsometric data.
             */
            myVector trans_points = new myVector(1); // Transmittance data is stacked also
            if (transSpectra.length == 2)
            {
                // only one measurement
                trans_points.addElement(transSpectra);
            }
            else
            {
                ElliSpectrum[] stacked;
                for(int index = 0, length=transSpectra.length; index<length; ++index)
                {
                    stacked = new ElliSpectrum[2];
                    stacked[0] = transSpectra[index];
                    stacked[1] = transSpectra[++index];
                    trans_points.addElement(stacked);
                }
            }
            Vector trans_params = new Vector(transSpectra.length);
            for(int k=0;k<transSpectra.length;k++)
            {
                if (UtilsLeo.even(k) == false)
                {
                    trans_params.addElement(transSpectra[k].getSelectParam());
                }
            }
            // If reflectance fills slot 1 and ellipsometry fills slot 0, transmittance is built
            // but not plotted.
            if ( plotSources[1] != null )
            {
                if ( plotSources[0] == null )
                {
                    plotSources[0] = new ElliPlotSource_Gen(1, 0, 1, 1, trans_points,"Transmittance Data",trans_params);
                }
            }
            else
            {
                plotSources[1] = new ElliPlotSource_Gen(1, 0, 1, 1, trans_points,"Transmittance Data",trans_params);
            }
        }
        catch (InstantiationException ex) {}
    }
    /**
     * The frame and dialog are made on the first run and reused on later runs.
     */
    public void run()
    {
        setPlotSource();
        long start;
        if ( frame == null )
        {
            frame = new Frame();
        }
        frame.setIconImage(Handler.instance().getFrameIcon());
        if ( plotDialog == null )
        {
            plotDialog = new PlotDialog(frame);
        }
        plotDialog.setPlot(plotSources[0],plotSources[1]);
        start = System.currentTimeMillis();
        plotDialog.setVisible(true);
    }
}
