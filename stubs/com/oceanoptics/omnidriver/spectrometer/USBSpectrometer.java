// Stand-in for OmniDriver's USBSpectrometer: a simulated USB spectrometer with feature controllers.
package com.oceanoptics.omnidriver.spectrometer;

import java.util.HashMap;
import java.util.Map;

public class USBSpectrometer extends Spectrometer {
  private final Map<Class<?>, Object> features = new HashMap<>();

  public USBSpectrometer(int index) {
    super(index);
  }

  /** The controller of a feature, made on first use from its implementation class. */
  public synchronized Object getFeatureController(Class<?> implementation) {
    return features.computeIfAbsent(implementation, c -> {
      try {
        return c.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException ex) {
        return null;
      }
    });
  }
}
