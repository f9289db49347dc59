/*
 * Checked exception thrown when a color-space conversion cannot be carried out, optionally with a
 * message.
 */
package lordano.colorspaces;

public class ColorConversionException extends Exception {

    public ColorConversionException(){

    }

    public ColorConversionException(String s_errorMessage){
        super(s_errorMessage);
    }

}
