/*
 * Two-way mapping between objects and HTTP bodies: the adapter calls toBody for a POST Body
 * parameter and fromBody for every successful answer.
 */
package callara.client.android.retrofit.converter;

import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.lang.reflect.Type;

/**
 * Turns a request object into a body and an answer's body into an object of the method's return
 * type.
 */
public interface Converter {

    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
