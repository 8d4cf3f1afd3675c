/*
 * Method annotation selecting one HttpProtocolFactory.FYPBType value.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.library.http.HttpProtocolFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retention:定义了该Annotation被保留的时间长短 当前注解会在class字节码文件中存在，在运行时可以通过反射获取到
 * Target:定义了Annotation所修饰的对象范围 注解用于方法上面
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ProtocolType {
    // Defaults to Common, so a bare @ProtocolType means the same as @ProtocolType(Common).
    HttpProtocolFactory.FYPBType value() default HttpProtocolFactory.FYPBType.Common;
}
