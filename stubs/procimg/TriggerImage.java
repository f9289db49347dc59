// Stand-in for the spectrometer companion library's trigger image: trigger and strobe settings.
package procimg;

public class TriggerImage {
  private byte triggerType;
  private int extTriggerDelay;
  private boolean strobeEnable;
  private int pulseDelay;
  private int pulseWidth;
  private byte beforeAfter;
  private byte upDown;
  private int frequency;

  public byte getTriggerType() { return triggerType; }
  public void setTriggerType(byte t) { triggerType = t; }
  public int get_extTriggerDelay() { return extTriggerDelay; }
  public void set_extTriggerDelay(int d) { extTriggerDelay = d; }
  public boolean isStrobeEnable() { return strobeEnable; }
  public void set_strobeEnable(boolean e) { strobeEnable = e; }
  public int get_pulseDelay() { return pulseDelay; }
  public void set_pulseDelay(int d) { pulseDelay = d; }
  public int get_pulseWidth() { return pulseWidth; }
  public void set_pulseWidth(int w) { pulseWidth = w; }
  public byte get_beforeAfter() { return beforeAfter; }
  public void set_beforeAfter(byte b) { beforeAfter = b; }
  public byte get_up_down() { return upDown; }
  public void set_up_down(byte u) { upDown = u; }
  public int getMeasFreq() { return frequency; }
  public void setFrequency(int f) { frequency = f; }
}
