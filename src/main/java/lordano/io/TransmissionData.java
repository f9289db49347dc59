/*
 * Holds a byte payload together with a name and a command string.
 */
package lordano.io;

public class TransmissionData
{
  private byte[] data;
  private String name;
  private String command;

  public byte[] getData()
  {
    return this.data;
  }

  /**
   * Stores a copy, so later changes to the caller's array do not reach this object, and a null
   * array throws NullPointerException. getData returns the stored array itself.
   */
  public void setData(byte[] data)
  {
    this.data = new byte[data.length];
    System.arraycopy(data, 0, this.data, 0, data.length);
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getCommand()
  {
    return this.command;
  }

  public void setCommand(String command)
  {
    this.command = command;
  }
}
