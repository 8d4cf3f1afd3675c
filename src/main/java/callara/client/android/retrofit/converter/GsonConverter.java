/*
 * Converter backed by a Gson supplied by the caller; bodies are always read and written as UTF-8,
 * whatever charset the answer declares.
 */
package callara.client.android.retrofit.converter;

import com.google.gson.Gson;

import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Reads and writes JSON bodies with the given Gson, in UTF-8.
 */
public class GsonConverter implements Converter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson mGson;

    public GsonConverter(Gson gson) {
        mGson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(body.in(), UTF_8);
            return mGson.fromJson(reader, type);
        } catch (Exception e) {
            throw new ConversionException(e);
        } finally {
            // Closing the reader also closes the answer's stream; a failure while closing is
            // ignored so that it cannot hide the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // A null object is written as the JSON text null; the mime type declares UTF-8 to match
        // the bytes.
        return new TypedByteArray("application/json; charset=UTF-8", mGson.toJson(object).getBytes(UTF_8));
    }
}
