/*
 * Creates instances, locates fields and reads or writes field values by reflection, turning
 * reflective exceptions into ClientException. The entry points look up fields in different ways.
 * set and getFieldValue go through getField(Class, String), which climbs the superclass chain.
 * get(Object, String) and getType look only at fields declared by the object's runtime class.
 */
package callara.client.android.utils.java;

import callara.client.android.exception.ClientException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;

public abstract class ReflectionUtils {

	public static <T> T newInstance(Class<T> clazz) throws ClientException {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Types and values become arrays in their collections' iteration order, so both must be
	 * ordered and must line up one-to-one. getConstructor finds public constructors only.
	 */
	public static <T> T newInstance(Class<T> clazz, Collection<Class<?>> parameterTypes, Collection<Object> parameterValues) throws ClientException {
		try {
			Constructor<T> constructor = clazz.getConstructor(parameterTypes.toArray(new Class[0]));
			return constructor.newInstance(parameterValues.toArray(new Object[0]));
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Accessibility is switched on just for the write and switched back off in the finally block,
	 * even when the write fails.
	 */
	public static void set(Object object, String expression, Object value) throws ClientException {
		Field field = getField(object.getClass(), expression);
		field.setAccessible(true);

		try {
			field.set(object, value);
		} catch (SecurityException e) {
			throw new ClientException(e);
		} catch (IllegalArgumentException e) {
			throw new ClientException(e);
		} catch (IllegalAccessException e) {
			throw new ClientException(e);
		} finally {
			field.setAccessible(false);
		}
	}

	/**
	 * Leaves the field accessible after reading. An object of the wrong class surfaces as a
	 * ClientException.
	 */
	public static Object get(Field field, Object object) throws ClientException {
		field.setAccessible(true);
		try {
			return field.get(object);
		} catch (IllegalArgumentException e) {
			throw new ClientException(e);
		} catch (IllegalAccessException e) {
			throw new ClientException(e);
		}
	}

	public static Object get(Object object, String property) throws ClientException {
		Field field = getField(object, property);
		field.setAccessible(true);
		return get(field, object);
	}

	public static Field getField(Object object, String fieldName) throws ClientException {
		try {
			return object.getClass().getDeclaredField(fieldName);
		} catch (SecurityException e) {
			throw new ClientException(e);
		} catch (NoSuchFieldException e) {
			throw new ClientException(e);
		}
	}

	/**
	 * Recurses into the superclass until the name is found. The search ends at a class with no
	 * superclass, such as Object, and the ClientException names that class.
	 */
	public static Field getField(Class<?> targetClass, String name) throws ClientException {
		Field result;
		try {
			result = targetClass.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			if (targetClass.getSuperclass() == null) {
				throw new ClientException("The class '" + targetClass.getName() + "' doesn't have a field named '" + name + "'.");
			}
			result = getField(targetClass.getSuperclass(), name);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Object object, String name) throws ClientException {
		Field field = getField(object.getClass(), name);
		field.setAccessible(true);

		T value = null;
		try {
			value = (T) field.get(object);
		} catch (Exception e) {
		}

		return value;
	}

	public static Class<?> getType(Object object, String name) throws ClientException {
		try {
			Field field = object.getClass().getDeclaredField(name);
			return field.getType();
		} catch (SecurityException e) {
			throw new ClientException(e);
		} catch (NoSuchFieldException e) {
			throw new ClientException(e);
		}
	}

}
