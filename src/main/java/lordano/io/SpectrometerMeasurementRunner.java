/*
 * Runs a measurement loop on its own thread for one channel, taking that channel's spectrometer
 * from MesManagerGeneral at construction and publishing each non-null spectrum to a
 * DataConsumerIF. Another thread calls stopMeasurement, and the loop notices it on its next pass.
 */
package lordano.io;

import org.apache.log4j.Category;

public class SpectrometerMeasurementRunner implements Runnable
{
   private static Category log = Category.getInstance("lordano.io.SpectrometerMeasurementRunner");

   private DataConsumerIF consumer;

   private int measureMode;

   private int channel;

   // called by main thread
   private volatile boolean running;

   // called by runnable thread
   private boolean finished;

   private volatile SpectrometerHdw spectrometer;

   public SpectrometerMeasurementRunner(int mode, DataConsumerIF consumer, int channel)
   {
      this.consumer = consumer;
      this.measureMode = mode;
      this.channel = channel;
      running = true;
      // The spectrometer stays null when the channel index is not below the manager's channel
      // count.
      if (MesManagerGeneral.instance().getNumberChannels() > this.channel)
         this.spectrometer = MesManagerGeneral.instance().getSpectrometers()[channel];

   }

   public void stopMeasurement()
   {
      running = false;
   }

   /**
    * True only after a stop was requested and the loop has ended or failed.
    */
   public boolean isMeasurementStopped()
   {
      if (finished && !running)
         return true;
      else
         return false;
   }

   //after measurement, data is published
   @Override
   public void run()
   {
      while (running)
      {
         try
         {
            // Polls every 500 ms while the consumer is suspended, so no measurement is taken
            // meanwhile.
            while (consumer.isSuspended())
            {
               Thread.sleep(500);
            }
            float data[] = null;
            // Type 4 spectrometers use mode + 2, which maps MEASURE_RAW to
            // MEASURE_UPDATE_CONDITIONS_RAW and MEASURE_RAW_CORRECTED to
            // MEASURE_UPDATE_CONDITIONS_CORRECTED.
            if (spectrometer.getSpectrometerType() == 4)
               data = spectrometer.measure(measureMode + 2);
            else
               data = spectrometer.measure(measureMode);
            if (data != null)
               consumer.publish(data, channel);

            System.out.println("Spectrometer " + spectrometer.getName() + " is updated");
         }
         catch (Exception ex)
         {
            log.error("Problem during measurement execution", ex);
            // An exception marks the runner finished, but the loop keeps going while running is
            // still set.
            finished = true;

         }

      }
      finished = true;

   }

}
