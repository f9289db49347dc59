// Stand-in for the spectrometer companion library's Reconnectable: a link that can be opened again.
package net;

public interface Reconnectable {
  boolean reconnect();
}
