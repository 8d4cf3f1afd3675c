/*
 * Builds dynamic proxies for annotated service interfaces and turns each method call into a
 * blocking OkHttp request. The proxy's handler reads the method's GET or POST annotation and its
 * parameter annotations, builds the URL, query, body and tag, lets the interceptor add headers,
 * sends the request through the client, then has the converter read the body into the method's
 * generic return type. Every failure is funnelled into a RetrofitError and passed through
 * handleError before it is thrown. All proxies made by one adapter share its endpoint, client,
 * converter, interceptor and handler.
 */
package callara.client.android.retrofit;

import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;
import callara.client.android.retrofit.http.Tag;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an interface whose methods are annotated with {@link POST} or {@link GET} into HTTP calls
 * to the endpoint. A call runs on the caller's thread and returns the answer's body read by the
 * converter into the method's return type. A failure goes to the error handler, and what the
 * handler returns is thrown.
 */
public class RestAdapter {

    public enum LogLevel {
        NONE
    }

    private final String mEndpoint;
    private final Ok3Client mClient;
    private final ErrorHandler mErrorHandler;
    private final Converter mConverter;
    private final RequestInterceptor mRequestInterceptor;

    private RestAdapter(Builder builder) {
        mEndpoint = builder.mEndpoint;
        mClient = builder.mClient;
        mErrorHandler = builder.mErrorHandler;
        mConverter = builder.mConverter;
        mRequestInterceptor = builder.mRequestInterceptor;
    }

    /**
     * The unchecked cast holds because the proxy implements exactly the given interface. Each call
     * to create makes a new handler, but every handler reads the same adapter settings.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[] { service }, new RestHandler());
    }

    private class RestHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString on the proxy are answered by the handler object itself
            // and never become requests.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Starts as the endpoint, so a failure before the path is known still names a URL in
            // the error.
            String url = mEndpoint;
            try {
                Request.Builder requestBuilder = new Request.Builder();
                String httpMethod;
                String path;
                // POST is checked first, so a method carrying both annotations is sent as POST.
                if (method.isAnnotationPresent(POST.class)) {
                    httpMethod = "POST";
                    path = method.getAnnotation(POST.class).value();
                } else if (method.isAnnotationPresent(GET.class)) {
                    httpMethod = "GET";
                    path = method.getAnnotation(GET.class).value();
                } else {
                    // Thrown inside the try, so it reaches the caller as an "unexpected error"
                    // that has passed through the handler.
                    throw new IllegalArgumentException(method.getName() + " has no HTTP method annotation");
                }
                url = mEndpoint + path;
                // The URL builder keeps any query already written in the path and appends the
                // Query parameters after it, percent-encoding them.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                // Created only for FormUrlEncoded methods; a non-null builder both enables Field
                // parameters and turns a POST body into a form.
                FormBody.Builder formBuilder = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormBody.Builder() : null;
                String tag = null;
                Object body = null;

                // There is one annotation array per parameter, so for a method without parameters
                // the loop never reads args, which the proxy passes as null in that case.
                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                for (int i = 0; i < parameterAnnotations.length; i++) {
                    Object arg = args[i];
                    for (Annotation annotation : parameterAnnotations[i]) {
                        if (annotation instanceof Tag) {
                            // With several Tag or Body parameters the last one wins; a null Tag
                            // argument leaves the call untagged.
                            tag = arg == null ? null : String.valueOf(arg);
                        } else if (annotation instanceof Body) {
                            body = arg;
                        } else if (annotation instanceof Field) {
                            // Field parameters are ignored on methods without FormUrlEncoded, and
                            // null values are dropped.
                            if (arg != null && formBuilder != null) {
                                formBuilder.add(((Field) annotation).value(), String.valueOf(arg));
                            }
                        } else if (annotation instanceof Query) {
                            if (arg != null) {
                                urlBuilder.addQueryParameter(((Query) annotation).value(), String.valueOf(arg));
                            }
                        }
                    }
                }

                RequestBody requestBody = null;
                // Only POST gets a body; GET sends none even when Body or Field parameters were
                // given.
                if ("POST".equals(httpMethod)) {
                    // A form takes precedence over a Body parameter.
                    if (formBuilder != null) {
                        requestBody = formBuilder.build();
                    } else if (body != null) {
                        // The converter's output is buffered fully in memory, and its declared
                        // mime type becomes the Content-Type.
                        TypedOutput typedOutput = mConverter.toBody(body);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        typedOutput.writeTo(out);
                        requestBody = RequestBody.create(MediaType.parse(typedOutput.mimeType()), out.toByteArray());
                    } else {
                        // OkHttp refuses a POST without a body, so an empty, untyped body is sent
                        // when nothing else applies.
                        requestBody = RequestBody.create(null, new byte[0]);
                    }
                }
                requestBuilder.url(urlBuilder.build()).method(httpMethod, requestBody);
                if (mRequestInterceptor != null) {
                    // Final copy for the anonymous facade, which exposes only addHeader, so the
                    // interceptor cannot touch the URL or the body.
                    final Request.Builder headerBuilder = requestBuilder;
                    mRequestInterceptor.intercept(new RequestInterceptor.RequestFacade() {
                        @Override
                        public void addHeader(String name, String value) {
                            headerBuilder.addHeader(name, value);
                        }
                    });
                }

                Response response;
                try {
                    // Blocks the calling thread. The tag lets Ok3Client.cancel stop this call,
                    // which then surfaces here as an IOException and becomes a "network error".
                    response = mClient.execute(requestBuilder.build(), tag);
                } catch (IOException e) {
                    throw new RetrofitError("network error", url, e);
                }
                try {
                    // Any status outside 2xx becomes an error naming the code, e.g. "HTTP 404"
                    // followed by the URL; the body is not read.
                    if (!response.isSuccessful()) {
                        throw new RetrofitError("HTTP " + response.code(), url, null);
                    }
                    ResponseBody responseBody = response.body();
                    MediaType mediaType = responseBody.contentType();
                    // contentLength is -1 when the server did not send a length.
                    TypedInput typedInput = new ResponseTypedInput(mediaType == null ? null : mediaType.toString(),
                            responseBody.contentLength(), responseBody.byteStream());
                    try {
                        // The converter must read everything it needs before it returns, because
                        // the finally below closes the response and its stream. A
                        // ConversionException is wrapped as a "conversion error".
                        return mConverter.fromBody(typedInput, method.getGenericReturnType());
                    } catch (Exception e) {
                        throw new RetrofitError("conversion error", url, e);
                    }
                } finally {
                    // Releases the connection on every path, including the errors thrown above.
                    response.close();
                }
            } catch (RetrofitError e) {
                // Errors built above go to the handler unchanged; anything else, such as a failure
                // in the converter's toBody, is wrapped first.
                throw handleError(e);
            } catch (Exception e) {
                throw handleError(new RetrofitError("unexpected error", url, e));
            }
        }
    }

    /**
     * Falls back to the original error when no handler is set or the handler returns null, so
     * invoke always has something to throw.
     */
    private Throwable handleError(RetrofitError error) {
        if (mErrorHandler == null) {
            return error;
        }
        Throwable throwable = mErrorHandler.handleError(error);
        return throwable == null ? error : throwable;
    }

    /**
     * An answer's body. in() hands out the same stream every time, so a converter may read the
     * body in several steps.
     */
    private static class ResponseTypedInput implements TypedInput {
        private final String mMimeType;
        private final long mLength;
        private final InputStream mStream;

        ResponseTypedInput(String mimeType, long length, InputStream stream) {
            mMimeType = mimeType;
            mLength = length;
            mStream = stream;
        }

        @Override
        public String mimeType() {
            return mMimeType;
        }

        @Override
        public long length() {
            return mLength;
        }

        @Override
        public InputStream in() {
            return mStream;
        }
    }

    /**
     * build checks only the endpoint; every other setting is optional.
     */
    public static class Builder {
        private String mEndpoint;
        private Ok3Client mClient;
        private Executor mHttpExecutor;
        private Executor mCallbackExecutor;
        private ErrorHandler mErrorHandler;
        private Converter mConverter;
        private RequestInterceptor mRequestInterceptor;
        private LogLevel mLogLevel = LogLevel.NONE;

        public Builder setEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public Builder setClient(Ok3Client client) {
            mClient = client;
            return this;
        }

        /**
         * Every protocol method returns its answer, so calls run on the caller's thread; the
         * executors would serve callback methods only, and no protocol declares one.
         */
        public Builder setExecutors(Executor httpExecutor, Executor callbackExecutor) {
            mHttpExecutor = httpExecutor;
            mCallbackExecutor = callbackExecutor;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            mErrorHandler = errorHandler;
            return this;
        }

        public Builder setConverter(Converter converter) {
            mConverter = converter;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            mRequestInterceptor = requestInterceptor;
            return this;
        }

        /**
         * Only NONE exists: the adapter logs nothing.
         */
        public Builder setLogLevel(LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public RestAdapter build() {
            if (mEndpoint == null) {
                throw new IllegalArgumentException("Endpoint may not be null.");
            }
            return new RestAdapter(this);
        }
    }
}
