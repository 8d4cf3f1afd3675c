/*
 * Checked exception a converter throws, with the parser's failure as its cause.
 */
package callara.client.android.retrofit.converter;

/**
 * An answer's body that could not be read into the wanted type.
 */
public class ConversionException extends Exception {

    public ConversionException(Throwable throwable) {
        super(throwable);
    }
}
