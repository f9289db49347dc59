// Stand-in for OmniDriver's NIRQuest: a simulated cooled NIR spectrometer whose detector
// temperature follows its set point.
package com.oceanoptics.omnidriver.spectrometer.nirquest;

import com.oceanoptics.omnidriver.spectrometer.USBSpectrometer;

public class NIRQuest extends USBSpectrometer {
  private double temperature = -20.0;

  public NIRQuest(int index) {
    super(index);
  }

  public double getDetectorTemperatureCelsius() {
    return temperature;
  }

  public void setDetectorSetPointCelsius(double celsius) {
    temperature = celsius;
  }
}
