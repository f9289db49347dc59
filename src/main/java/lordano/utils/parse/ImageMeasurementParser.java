package lordano.utils.parse;

public interface ImageMeasurementParser
{
  /**
   * Parses image and constructs proper object. It is usually a 2D image but for differential
   * it will be an array of 2 images.
   * @param document text content of the measurement file
   * @return parsed image object
   */
  public Object parseData(String document);
}
