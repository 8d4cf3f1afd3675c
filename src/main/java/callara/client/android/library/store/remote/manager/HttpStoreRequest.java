/*
 * Mutable holder for one remote store request. It carries the target host, converter and FYPB type
 * from HttpProtocolFactory, a method name with protobuf parameters and a class, a raw body string,
 * and typed request objects for login, SMS fetch, SMS check and registration.
 */
package callara.client.android.library.store.remote.manager;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpStoreRequest {
    public String tag;

    public HttpProtocolFactory.Host host;
    public HttpProtocolFactory.Converter converter;
    public HttpProtocolFactory.FYPBType fypbType;

    public String methodName;
    /**
     * LinkedHashMap keeps parameters in the order they were put.
     */
    public final Map<String, Object> protobufParams = new LinkedHashMap<>();
    public Class<?> clazz;

    public String bodyParams;

    public LoginReq loginReq;
    public GetSmsReq getSmsReq;
    public CheckSmsReq checkSmsReq;
    public RegisterReq registerReq;
}
