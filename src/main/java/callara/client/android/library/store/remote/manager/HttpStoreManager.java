/*
 * Turns calls on annotated store interfaces into remote protocol calls through dynamic proxies.
 * getStore hands out a java.lang.reflect.Proxy whose ProxyHandler reads method annotations for
 * host, protocol class, converter, request kind and method name, then reads parameter annotations
 * to collect the arguments. For the ProtoBuf converter it wraps those arguments in an
 * FYPB.FY_CLIENT envelope with client info and the session key. It then calls the matching method
 * on a protocol object from HttpProtocolFactory, checks for error code 200 and maps the result
 * payload onto the interface method's return type. The Json converter instead forwards the raw
 * arguments to a same-named method on a fresh protocol object. Inside invoke, any failure is
 * rethrown either as the HttpException already raised or as HttpExceptionFilter's default
 * exception.
 */
package callara.client.android.library.store.remote.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.ByteString;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.TypeTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one Account and a cache of proxies per store interface. The same account is passed to
 * every handler it creates, so the session key, language and error filtering of each request come
 * from that account.
 */
public class HttpStoreManager {
    private static final String TAG = "HttpStoreManager";

    /**
     * Maps a store interface's fully qualified name to the proxy built for it. Only the
     * non-visitor branch reads or writes it, so a second getStore call for the same interface
     * returns the very same proxy object.
     */
    private final Map<String, Object> mHttpProtocolCacheMap = new ConcurrentHashMap<String, Object>();

    /**
     * Read by getStore to choose whether to cache, and handed to each ProxyHandler, which uses it
     * for the session key, the current language and HttpExceptionFilter.filter.
     */
    private Account mAccount;

    public HttpStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * Returns a proxy implementing httpStoreClazz, which must be an interface because
     * Proxy.newProxyInstance accepts only interfaces. The method is synchronized so the
     * containsKey check and the put happen as one step, and two threads cannot each build and
     * store a proxy for the same interface.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    public synchronized <T> T getStore(Class<T> httpStoreClazz) {
        T t;
        // For a non-visitor account the proxy is looked up by class name first. The cast is
        // unchecked, which is why the method suppresses that warning.
        if(!mAccount.isVistor()) {
            if(mHttpProtocolCacheMap.containsKey(httpStoreClazz.getName())) {
                t = (T)mHttpProtocolCacheMap.get(httpStoreClazz.getName());
            } else {
                t = (T)Proxy.newProxyInstance(httpStoreClazz.getClassLoader(), new Class[] {httpStoreClazz}, new ProxyHandler<T>(mAccount));
                mHttpProtocolCacheMap.put(httpStoreClazz.getName(), t);
            }
        } else {
            // A visitor account gets a new proxy and handler on every call, and nothing from this
            // branch is ever stored in the cache.
            t = (T)Proxy.newProxyInstance(httpStoreClazz.getClassLoader(), new Class[] {httpStoreClazz}, new ProxyHandler<T>(mAccount));
        }
        return t;
    }

    /**
     * Handles each call made on a store proxy. It keeps no per-call state: every invoke builds a
     * fresh HttpStoreRequest, and the static helpers receive the account as an argument.
     */
    private static class ProxyHandler<T> implements InvocationHandler {

        private Account mAccount;

        public ProxyHandler(Account account) {
            mAccount = account;
        }

        /**
         * Runs one proxied call. Method annotations are read first because they decide the
         * converter. Parameter annotations are parsed only on the ProtoBuf path, while the Json
         * path takes the raw argument array. A non-null result is returned as is. A null result
         * from either path, a missing protocol class or an unknown converter all end at the
         * default HttpException.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
            try {
                HttpStoreRequest httpStoreRequest = new HttpStoreRequest();
                parseMethodAnnotations(method, httpStoreRequest);

                // ProtocolClazz has no default in parseMethodAnnotations. A store method without
                // it never reaches the network and fails with the default exception.
                if(httpStoreRequest.clazz != null) {
                    if(httpStoreRequest.converter == HttpProtocolFactory.Converter.ProtoBuf){
                        // Fills tag, protobufParams, bodyParams and the typed request objects on
                        // httpStoreRequest, which the run methods below then read.
                        parseProtobufParamsAnnotations(method, params, httpStoreRequest);

                        Object object = runProtoBufConverterRequest(mAccount, method, httpStoreRequest);
                        if(object != null) {
                            return object;
                        }
                    } else if(httpStoreRequest.converter == HttpProtocolFactory.Converter.Json){
                        // The Json path receives the raw arguments. The tag, body and typed
                        // request objects are not collected for it.
                        Object object = runJsonConverterRequest(method, params, httpStoreRequest);
                        if(object != null) {
                            return object;
                        }
                    } else {
                        LogUtils.e(TAG, "unknow converter");
                    }
                } else {
                    LogUtils.e(TAG, "clazz is null");
                }
                // Reached whenever no result was returned above, for example when the protocol
                // call threw and its helper returned null.
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            } catch(HttpException e) {
                e.printStackTrace();
                throw e;
            } catch (Throwable e) {
                e.printStackTrace();
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            }
        }

        /**
         * Picks the builder for the request kind set by ProtocolType, which defaults to Common. An
         * unknown kind is logged and yields null, which invoke turns into the default exception.
         */
        private static Object runProtoBufConverterRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            if(httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Common) {
                object = runCommonProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Login) {
                object = runLoginProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Register) {
                object = runRegisterProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.GetSms) {
                object = runGetSmsProtoBufRequest(account, method, httpStoreRequest);
            } else if(httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.CheckSms) {
                object = runCheckSmsProtoBufRequest(account, method, httpStoreRequest);
            } else {
                LogUtils.e(TAG, "unknow fypbType");
            }
            return object;
        }

        /**
         * Sends a COMMON_REQ whose param bytes hold a JSON string, and maps the result JSON onto
         * the interface method's return type. Returns null when the protocol object is missing or
         * the reflective call fails. Throws the filtered exception when the server answers with a
         * code other than 200, and the default exception when the protocol call returns no
         * response.
         */
        private static Object runCommonProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            String language = LanguageUtil.getCurrentLanguage(account);
            String params = null;
            // A ProtocolBodyParam argument takes priority. Only when it is null or empty is the
            // map of ProtocolParam values serialized instead. For example, with a non-empty body
            // string, every ProtocolParam value collected for the same call is left out of the
            // request.
            if(TextUtils.isEmpty(httpStoreRequest.bodyParams)) {
                params =  GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
            } else {
                params = httpStoreRequest.bodyParams;
            }

            // The client info carries the current language and the account's session key, so each
            // request is tied to the account this handler was built with.
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getAccountSessionKey());
            FYPB.COMMON_REQ.Builder commonReqBuilder = FYPB.COMMON_REQ.newBuilder();

            commonReqBuilder.setClientInfo(clientInfo).setParam(ByteString.copyFromUtf8(params));
            FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCommonReq(commonReqBuilder).build();
            // The protocol object is looked up by host and protocol class. When none is available
            // the method logs this and returns null.
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
            if(protocolObject != null) {
                String methodName;
                // A ProtocolMethod value overrides the proxied method's own name. For example,
                // @ProtocolMethod("getList") on a method named load calls getList on the protocol
                // class.
                if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                    methodName = method.getName();
                } else {
                    methodName = httpStoreRequest.methodName;
                }
                FYPB.FY_CLIENT response;
                try {
                    // The two-argument form (String tag, FY_CLIENT) is tried first, and a null tag
                    // is sent as an empty string. Only a NoSuchMethodException falls back to the
                    // single-argument form.
                    final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {String.class, FYPB.FY_CLIENT.class});
                    response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                } catch(NoSuchMethodException e) {
                    // protocol method without a tag parameter
                    try {
                        final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {FYPB.FY_CLIENT.class});
                        response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, request);
                    } catch(Exception e1) {
                        return null;
                    }
                } catch(Exception e) {
                    // Any other failure is dropped and the method returns null, which invoke turns
                    // into the default exception. This includes an exception thrown inside the
                    // protocol method and wrapped by Method.invoke.
                    return null;
                }
                // Success means a non-null response whose common result code is exactly 200. A
                // response with any other code takes the error branch.
                if(isCommonResponseOK(response)) {
                    Class<?> returnType = method.getReturnType();
                    // A Boolean, boolean or void return type carries only success; the result
                    // payload is ignored.
                    if(TypeTools.getClass(returnType) == Boolean.class || returnType == void.class) {
                        FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->" + "true");
                        object = Boolean.TRUE;
                    } else {
                        // The result bytes are read as UTF-8 JSON and parsed into the declared
                        // return type.
                        String resultString = response.getCommonResp().getResult().toStringUtf8();
                        Object resultObject = GsonUtils.getInstance().parseIfNull(returnType, resultString);
                        if(resultObject == null) {
                            // When parsing gives null, an empty instance is created through the
                            // return type's no-argument constructor, so callers get an object
                            // rather than null. A type without an accessible one throws here, and
                            // invoke reports that as the default exception.
                            resultObject = returnType.newInstance();
                        }
                        object = checkNullList(resultObject);
                        FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->" + true);
                    }
                } else {
                    // A null response here means the protocol call itself returned null. It is
                    // logged as a client network exception rather than a server error.
                    if(response != null) {
                        FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->" + response.getCommonResp().getCommonResult().getErrCode());
                        throw HttpExceptionFilter.getInstance().filter(account, response.getCommonResp().getCommonResult());
                    } else {
                        FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror---> client network excepiton");
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return object;
        }

        /**
         * Sends a LOGIN_REQ built from the LoginReq argument plus the same JSON params as the
         * common request. Only an interface method declared to return LoginBean gets a result. Any
         * other return type, a result that parses to null or a missing LoginReq gives null.
         */
        private static Object runLoginProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            if(httpStoreRequest.loginReq == null) {
                LogUtils.e(TAG, "loginReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage(account);
                String params = null;
                if(TextUtils.isEmpty(httpStoreRequest.bodyParams)) {
                    params =  GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
                } else {
                    params = httpStoreRequest.bodyParams;
                }

                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getAccountSessionKey());
                FYPB.LOGIN_REQ.Builder loginReqBuilder = FYPB.LOGIN_REQ.newBuilder();

                // Token and country code are sent as empty strings when null. Name and password
                // are passed as they are, and protobuf builders reject null strings, so both must
                // be set on the LoginReq.
                loginReqBuilder.setClientInfo(clientInfo).setType(httpStoreRequest.loginReq.loginType).setName(httpStoreRequest.loginReq.userName).setPassword(httpStoreRequest.loginReq.passWord).setToken(httpStoreRequest.loginReq.token == null ? "" : httpStoreRequest.loginReq.token).setExpireTime(httpStoreRequest.loginReq.expireTime).setCountryCode(httpStoreRequest.loginReq.countryCode == null ? "" : httpStoreRequest.loginReq.countryCode).setParam(ByteString.copyFromUtf8(params));
                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setLoginReq(loginReqBuilder).build();
                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {
                    String methodName;
                    if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                        methodName = method.getName();
                    } else {
                        methodName = httpStoreRequest.methodName;
                    }
                    FYPB.FY_CLIENT response;
                    try {
                        final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {String.class, FYPB.FY_CLIENT.class});
                        response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch(NoSuchMethodException e) {
                        // protocol method without a tag parameter
                        try {
                            final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {FYPB.FY_CLIENT.class});
                            response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, request);
                        } catch(Exception e1) {
                            return null;
                        }
                    } catch(Exception e) {
                        return null;
                    }
                    if(isLoginResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // Only a return type of exactly LoginBean is accepted; subclasses and
                        // other types are logged and yield null.
                        if(!returnType.isPrimitive() && returnType == LoginBean.class) {
                            String resultString = response.getLoginResp().getResult().toStringUtf8();
                            LoginBean loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, resultString);
                            if(loginBean != null) {
                                // The session id comes from the common result's new session id,
                                // not from the result JSON, so it overrides any sessionId the JSON
                                // carried.
                                loginBean.sessionId = response.getLoginResp().getCommonResult().getNewSessionId();
                                FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->" + 200);
                                return loginBean;
                            }
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response != null) {
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->" + response.getLoginResp().getCommonResult().getErrCode());
                            // For ACCOUNT_UNENABLE the exception message is the raw result text,
                            // bypassing HttpExceptionFilter. Every other code goes through filter
                            // with the account.
                            if(response.getLoginResp().getCommonResult().getErrCode() == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                                throw new HttpException(response.getLoginResp().getCommonResult().getErrCode(), response.getLoginResp().getResult().toStringUtf8());
                            } else {
                                throw HttpExceptionFilter.getInstance().filter(account, response.getLoginResp().getCommonResult());
                            }
                        } else {
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->client network excepiton");
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }
            return object;
        }

        /**
         * Mirrors the login flow with a REGISTR_REQ built from the RegisterReq argument, adding
         * the verify code. It also returns a LoginBean carrying the new session id.
         */
        private static Object runRegisterProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            if(httpStoreRequest.registerReq == null) {
                LogUtils.e(TAG, "registerReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage(account);
                String params = null;
                if(TextUtils.isEmpty(httpStoreRequest.bodyParams)) {
                    params =  GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams);
                } else {
                    params = httpStoreRequest.bodyParams;
                }

                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getAccountSessionKey());
                FYPB.REGISTR_REQ.Builder registerReqBuilder = FYPB.REGISTR_REQ.newBuilder();

                // Token, verify code and country code fall back to empty strings when null. The
                // other fields are copied straight from the RegisterReq.
                registerReqBuilder.setClientInfo(clientInfo).setType(httpStoreRequest.registerReq.registerType).setName(httpStoreRequest.registerReq.userName).setPassword(httpStoreRequest.registerReq.passWord).setToken(httpStoreRequest.registerReq.token == null ? "" : httpStoreRequest.registerReq.token).setExpireTime(httpStoreRequest.registerReq.expireTime).setVerifyCode(httpStoreRequest.registerReq.verifyCode == null ? "" : httpStoreRequest.registerReq.verifyCode).setCountryCode(httpStoreRequest.registerReq.countryCode == null ? "" : httpStoreRequest.registerReq.countryCode).setParam(ByteString.copyFromUtf8(params));
                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setRegistrReq(registerReqBuilder).build();
                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {
                    String methodName;
                    if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                        methodName = method.getName();
                    } else {
                        methodName = httpStoreRequest.methodName;
                    }
                    FYPB.FY_CLIENT response;
                    try {
                        final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {String.class, FYPB.FY_CLIENT.class});
                        response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch(NoSuchMethodException e) {
                        // protocol method without a tag parameter
                        try {
                            final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {FYPB.FY_CLIENT.class});
                            response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, request);
                        } catch(Exception e1) {
                            return null;
                        }
                    } catch(Exception e) {
                        return null;
                    }
                    if(isRegisterResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        if(!returnType.isPrimitive() && returnType == LoginBean.class) {
                            String resultString = response.getRegistrResp().getResult().toStringUtf8();
                            LoginBean loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, resultString);
                            if(loginBean != null) {
                                loginBean.sessionId = response.getRegistrResp().getCommonResult().getNewSessionId();
                                FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nresult--->" + "ok");
                                return loginBean;
                            }
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response != null) {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->" + response.getRegistrResp().getCommonResult().getErrCode());
                            // Unlike login, every error code here goes through
                            // HttpExceptionFilter.filter.
                            throw HttpExceptionFilter.getInstance().filter(account, response.getRegistrResp().getCommonResult());
                        } else {
                            FileLogUtils.wtf("HTTP--->", "-----------------------------------\nhost--->" + httpStoreRequest.host + "\nmethod--->" + methodName + "\nparams--->" + params + "\nerror--->client network excepiton");
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }
            return object;
        }

        /**
         * Requests an SMS verify code. Unlike the common, login and register requests, it sends no
         * JSON params: only the fields of the GetSmsReq argument go into a GETSMSCODE_REQ. Errors
         * are thrown without writing to the file log.
         */
        private static Object runGetSmsProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            if(httpStoreRequest.getSmsReq == null) {
                LogUtils.e(TAG, "getSmsReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage(account);

                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getAccountSessionKey());
                FYPB.GETSMSCODE_REQ.Builder getVerifyReqBuilder = FYPB.GETSMSCODE_REQ.newBuilder().setClientInfo(clientInfo).setCountryCode(httpStoreRequest.getSmsReq.countryCode).setMobile(httpStoreRequest.getSmsReq.mobile).setAccountId(httpStoreRequest.getSmsReq.accountId).setType(httpStoreRequest.getSmsReq.type);

                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setGetSmsReq(getVerifyReqBuilder).build();
                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {
                    String methodName;
                    if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                        methodName = method.getName();
                    } else {
                        methodName = httpStoreRequest.methodName;
                    }
                    FYPB.FY_CLIENT response;
                    try {
                        final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {String.class, FYPB.FY_CLIENT.class});
                        response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch(NoSuchMethodException e) {
                        // protocol method without a tag parameter
                        try {
                            final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {FYPB.FY_CLIENT.class});
                            response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, request);
                        } catch(Exception e1) {
                            return null;
                        }
                    } catch(Exception e) {
                        return null;
                    }
                    if(isGetSmsResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // Only a return type of exactly GetVerifyCodeBean is accepted.
                        if(!returnType.isPrimitive() && returnType == GetVerifyCodeBean.class) {
                            String resultString = response.getGetSmsResp().getResult().toStringUtf8();
                            GetVerifyCodeBean getVerifyCodeBean = GsonUtils.getInstance().parseIfNull(GetVerifyCodeBean.class, resultString);
                            // The parsed bean is returned even when parsing yields null. invoke
                            // then throws the default exception for that null.
                            return getVerifyCodeBean;
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getGetSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return object;
        }

        /**
         * Checks an SMS verify code using the fields of the CheckSmsReq argument, and reports
         * success only as Boolean.TRUE; there is no result payload to parse.
         */
        private static Object runCheckSmsProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object object = null;
            if(httpStoreRequest.checkSmsReq == null) {
                LogUtils.e(TAG, "checkSmsReq is null");
            } else {
                String language = LanguageUtil.getCurrentLanguage(account);

                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language, account.getAccountSessionKey());
                FYPB.CHECKSMSCODE_REQ.Builder checkVerifyReqBuilder = FYPB.CHECKSMSCODE_REQ.newBuilder().setClientInfo(clientInfo).setCountryCode(httpStoreRequest.checkSmsReq.countryCode).setMobile(httpStoreRequest.checkSmsReq.mobile).setType(httpStoreRequest.checkSmsReq.type).setAccountId(httpStoreRequest.checkSmsReq.accountId).setVerifyCode(httpStoreRequest.checkSmsReq.verifyCode);

                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCheckSmsReq(checkVerifyReqBuilder).build();
                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if(protocolObject != null) {
                    String methodName;
                    if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                        methodName = method.getName();
                    } else {
                        methodName = httpStoreRequest.methodName;
                    }
                    FYPB.FY_CLIENT response;
                    try {
                        final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {String.class, FYPB.FY_CLIENT.class});
                        response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);
                    } catch(NoSuchMethodException e) {
                        // protocol method without a tag parameter
                        try {
                            final Method protocolMethod = httpStoreRequest.clazz.getMethod(methodName, new Class[] {FYPB.FY_CLIENT.class});
                            response = (FYPB.FY_CLIENT)protocolMethod.invoke(protocolObject, request);
                        } catch(Exception e1) {
                            return null;
                        }
                    } catch(Exception e) {
                        return null;
                    }
                    if(isCheckSmsResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // Only a return type that TypeTools.getClass maps to Boolean is accepted.
                        // A void return type, which the common request allows, is logged here and
                        // yields null.
                        if(TypeTools.getClass(returnType) == Boolean.class) {
                            return Boolean.TRUE;
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if(response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getCheckSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }
                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }
            }

            return object;
        }

        /**
         * Forwards the raw proxy arguments to a method on a protocol object built for the Json
         * converter. The method has the proxied method's name or the ProtocolMethod name. The
         * result of that call is returned as is. A failed call yields null, and finding no
         * matching method throws the default exception.
         */
        private static Object runJsonConverterRequest(Method method, Object[] params, HttpStoreRequest httpStoreRequest) throws Exception {
            Object retObject = null;
            // A proxied method with no parameters receives a null argument array. It is replaced
            // by an empty one before the length checks below.
            if(params == null) {
                params = new Object[0];
            }
            // A new protocol object is requested on every call rather than taken from getProtocol
            // as on the protobuf path.
            final Object protocolObject = HttpProtocolFactory.getInstance().newJsonConverterProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
            if(protocolObject != null) {
                Method[] methods = httpStoreRequest.clazz.getMethods();
                Method findedMethod = null;

                String findedMethodName;
                if(TextUtils.isEmpty(httpStoreRequest.methodName)) {
                    findedMethodName = method.getName();
                } else {
                    findedMethodName = httpStoreRequest.methodName;
                }

                // The loop does not stop on a type mismatch. A later overload with the same name
                // can still match, and the first method matching in name, argument count and
                // argument types wins. Each argument type is compared after TypeTools.getClass,
                // so primitive and boxed types are meant to compare equal.
                for(final Method m : methods) {
                    if(m.getName().equals(findedMethodName)) {
                        findedMethod = m;
                        Class[] methodClasses = m.getParameterTypes();
                        // A method with no parameters matches only when no arguments were passed.
                        if((methodClasses == null || methodClasses.length == 0) && params.length == 0) {
                            break;
                        } else if(methodClasses != null && methodClasses.length == params.length){
                            for(int i = 0; i < methodClasses.length; i++) {
                                if(TypeTools.getClass(methodClasses[i]) != TypeTools.getClass(params[i])) {
                                    findedMethod = null;
                                    break;
                                }
                            }
                            if(findedMethod != null) {
                                break;
                            }
                        } else {
                            // A same-named method with a different parameter count is discarded,
                            // and the search goes on.
                            findedMethod = null;
                        }
                    }
                }

                if(findedMethod != null) {
                    // Any exception from the call is swallowed and leaves retObject null, so
                    // invoke reports it as the default exception. A method that returns null is
                    // reported the same way.
                    try {
                        if(params.length == 0) {
                            retObject = findedMethod.invoke(protocolObject);
                        } else {
                            retObject = findedMethod.invoke(protocolObject, params);
                        }
                    }catch(Exception e){

                    }
                } else {
                    // No method matched in name, count and types, so the failure is thrown here
                    // instead of returning null.
                    throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return retObject;
        }

        // replaces null List fields of the parsed result with empty lists
        private static Object checkNullList(Object object) {
            // Only fields declared on the object's own class are checked, not inherited ones. Only
            // a field whose declared type is exactly java.util.List is filled, so a null ArrayList
            // or Collection field stays null. Fields that cannot be read or set are skipped
            // silently.
            if(object != null) {
                Field[] fields = object.getClass().getDeclaredFields();
                for(int j = 0; j < fields.length; j++){
                    try {
                        Field f = fields[j];
                        f.setAccessible(true);
                        Class<?> clazz = f.getType();
                        if(!clazz.isPrimitive()) {
                            Object fieldValue = f.get(object);
                            if(fieldValue == null) {
                                if(clazz == List.class) {
                                    f.set(object, new ArrayList());
                                }
                            }
                        }
                    } catch(Exception e) {

                    }
                }
            }

            return object;
        }

        /**
         * Server success is error code 200 in the common result of the COMMON_RESP part. The four
         * checks below test the same code on their own response part.
         */
        private static boolean isCommonResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getCommonResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isLoginResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getLoginResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isRegisterResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getRegistrResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isGetSmsResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getGetSmsResp().getCommonResult().getErrCode() == 200;
        }

        private static boolean isCheckSmsResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getCheckSmsResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * Pairs parameter annotations with argument values by position, and stores each value on
         * httpStoreRequest according to the annotation type. Annotations of other types are
         * skipped, and a null argument is never stored, so the field keeps its previous value.
         */
        private static void parseProtobufParamsAnnotations(Method method, Object params, HttpStoreRequest httpStoreRequest) {
            List<Object> allArgs = new ArrayList<Object>(); 
            List<Annotation> allAnnotations = new ArrayList<Annotation>();
            // Both lists are flattened: addParams expands nested arrays into single values, and
            // addAnnotation concatenates every parameter's annotations. Index i matches an
            // annotation to its own argument only when each parameter carries exactly one
            // annotation and no argument is an array. For example, in f(a, @ProtocolParam b) the
            // single annotation sits at index 0 and is paired with a.
            addParams(allArgs, params);
            addAnnotation(allAnnotations, method);

            for(int i = 0; i < allAnnotations.size(); i++) {
                final Annotation annotation = allAnnotations.get(i);
                Class<?> annotationType = annotation.annotationType();
                if(annotationType == ProtocolTag.class) {
                    // Only a String is taken as the tag. The run methods send it as the first
                    // argument of the two-argument protocol method.
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof String) {
                            httpStoreRequest.tag = param.toString();
                        }
                    }
                } else if(annotationType == ProtocolParam.class) {
                    Object param = allArgs.get(i);
                    if(param != null) {
                        // With autoFilter, numbers that are zero or negative are left out of the
                        // params map. For example, an Integer 0 named page is skipped, while 5 is
                        // put as page=5. Byte and other types not listed here are always put.
                        boolean autoFilter = ((ProtocolParam) annotation).autoFilter();
                        if(autoFilter) {
                            // numeric values are only sent when positive
                            Class<?> pClazz = TypeTools.getClass(param);
                            if(pClazz == Short.class) {
                                if(((Short)param) > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                                }
                            } else if(pClazz == Integer.class) {
                                if(((Integer)param) > 0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                                }
                            } else if(pClazz == Long.class) {
                                if(((Long)param) > 0L) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                                }
                            } else if(pClazz == Float.class) {
                                if(((Float)param) > 0.0F) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                                }
                            } else if(pClazz == Double.class) {
                                if(((Double)param) > 0.0) {
                                    httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                                }
                            } else {
                                // Strings, booleans and other objects are put without a check.
                                httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                            }
                        } else {
                            httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                        }
                    }
                } else if(annotationType == ProtocolLoginReqParam.class) {
                    // The typed request arguments are stored only when their runtime type matches.
                    // A wrong type is ignored, and the matching run method then logs the null
                    // request and returns null.
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof LoginReq) {
                            httpStoreRequest.loginReq = (LoginReq)param;
                        }
                    }
                } else if(annotationType == ProtocolRegisterReqParam.class) {
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof RegisterReq) {
                            httpStoreRequest.registerReq = (RegisterReq)param;
                        }
                    }
                } else if(annotationType == ProtocolGetSmsReqParam.class) {
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof GetSmsReq) {
                            httpStoreRequest.getSmsReq = (GetSmsReq)param;
                        }
                    }
                } else if(annotationType == ProtocolCheckSmsReqParam.class) {
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof CheckSmsReq) {
                            httpStoreRequest.checkSmsReq = (CheckSmsReq)param;
                        }
                    }
                } else if(annotationType == ProtocolBodyParam.class) {
                    // A String body is used verbatim. Any other object is serialized to JSON with
                    // only its @Expose fields, and null fields are written out.
                    Object param = allArgs.get(i);
                    if(param != null) {
                        if(param instanceof String) {
                            httpStoreRequest.bodyParams = param.toString();
                        } else {
                            try{
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                                httpStoreRequest.bodyParams = gson.toJson(param);
                            } catch(Exception e){
                                // When serialization fails, the body is cleared so the run methods
                                // fall back to the ProtocolParam map.
                                httpStoreRequest.bodyParams = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Copies the five method-level annotations onto httpStoreRequest, then fills defaults for
         * host, converter and request kind. Only annotations placed on the method are read.
         */
        private static void parseMethodAnnotations(Method method, HttpStoreRequest httpStoreRequest) {
            final Annotation[] annotations = method.getAnnotations();
            if(annotations != null) {
                for(int i = 0; i < annotations.length; i++) {
                    final Annotation annotation = annotations[i];
                    Class<?> annotationType = annotation.annotationType();
                    if(annotationType == ProtocolHost.class) {
                        ProtocolHost annotationHost = (ProtocolHost) annotation;
                        httpStoreRequest.host = annotationHost.value();
                    } else if(annotationType == ProtocolClazz.class) {
                        ProtocolClazz annotationClazz = (ProtocolClazz) annotation;
                        httpStoreRequest.clazz = annotationClazz.value();
                    } else if(annotationType == ProtocolType.class) {
                        ProtocolType annotationType2 = (ProtocolType) annotation;
                        httpStoreRequest.fypbType = annotationType2.value();
                    } else if(annotationType == ProtocolConverter.class) {
                        ProtocolConverter annotationType2 = (ProtocolConverter) annotation;
                        httpStoreRequest.converter = annotationType2.value();
                    } else if(annotationType == ProtocolMethod.class) {
                        ProtocolMethod annotationType2 = (ProtocolMethod) annotation;
                        httpStoreRequest.methodName = annotationType2.value();
                    }
                }
            } else {
                LogUtils.e(TAG, "annotations is null");
            }
            // The defaults are the Biz host, the ProtoBuf converter and the Common request kind.
            // So a method carrying only ProtocolClazz sends a COMMON_REQ to the Biz host under its
            // own name.
            if(httpStoreRequest.host == null) {
                httpStoreRequest.host = HttpProtocolFactory.Host.Biz;
            }
            if(httpStoreRequest.converter == null) {
                httpStoreRequest.converter = HttpProtocolFactory.Converter.ProtoBuf;
            }
            if(httpStoreRequest.fypbType == null) {
                httpStoreRequest.fypbType = HttpProtocolFactory.FYPBType.Common;
            }
        }
    }

    /**
     * Appends the annotations of every parameter, in order, to one list, dropping the boundary
     * between parameters. An unannotated parameter adds nothing.
     */
    private static void addAnnotation(List<Annotation> allAnnotationsList, Method method) {
        if(allAnnotationsList != null) {
            if(method != null) {
                Annotation[][] methodAnnotations = method.getParameterAnnotations();
                if(methodAnnotations != null) {
                    for(Annotation[] annotations : methodAnnotations) {
                        if(annotations != null) {
                            for(Annotation annotation : annotations) {
                                allAnnotationsList.add(annotation);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flattens the proxy argument array into a list with one element per non-array value.
     */
    private static void addParams(List<Object> allArgsList, Object arg) {
        if(allArgsList != null) {
            if(arg != null) {
                // Any Object[] is expanded recursively, including an argument that is itself an
                // array such as String[], so its elements take separate positions. Primitive
                // arrays are not Object[] and stay one element.
                if(arg instanceof Object[]) {
                    for(Object a : (Object[])arg) {
                        addParams(allArgsList, a);
                    }
                } else {
                    allArgsList.add(arg);
                }
            } else {
                // Null is kept as an element so positions still line up. A call with no arguments
                // arrives as a null array and adds a single null.
                allArgsList.add(null);
            }
        }
    }
}
