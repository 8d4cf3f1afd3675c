/*
 * Maps primitive class tokens and their wrapper classes to the wrapper class and returns every
 * other class as it is. Callers can then compare types without caring about boxing.
 */
package callara.client.android.utils.java;

public class TypeTools {

	private TypeTools() {
	}

	/**
	 * An object's runtime class is never primitive, because primitives arrive boxed, so the result
	 * here is the wrapper itself: passing 5 autoboxes to Integer and returns Integer.class. A null
	 * argument throws NullPointerException.
	 */
	public static Class<?> getClass(Object object) {
		Class<?> clazz = object.getClass();
		if ("short".equals(clazz.getSimpleName().toLowerCase()) || clazz == Short.class) {
			clazz = Short.class;
		} else if ("int".equals(clazz.getSimpleName().toLowerCase()) || clazz == Integer.class) {
			clazz = Integer.class;
		} else if ("long".equals(clazz.getSimpleName().toLowerCase()) || clazz == Long.class) {
			clazz = Long.class;
		} else if ("float".equals(clazz.getSimpleName().toLowerCase()) || clazz == Float.class) {
			clazz = Float.class;
		} else if ("double".equals(clazz.getSimpleName().toLowerCase()) || clazz == Double.class) {
			clazz = Double.class;
		} else if ("byte".equals(clazz.getSimpleName().toLowerCase()) || clazz == Byte.class) {
			clazz = Byte.class;
		} else if ("char".equals(clazz.getSimpleName().toLowerCase()) || clazz == Character.class) {
			clazz = Character.class;
		} else if ("boolean".equals(clazz.getSimpleName().toLowerCase()) || clazz == Boolean.class) {
			clazz = Boolean.class;
		}
		return clazz;
	}

	/**
	 * Matching uses the lowercased simple name, which catches primitive tokens such as int.class,
	 * whose simple name is "int". So int.class gives Integer.class, and String.class comes back
	 * unchanged.
	 */
	public static Class<?> getClass(Class<?> clazz) {
		if ("short".equals(clazz.getSimpleName().toLowerCase()) || clazz == Short.class) {
			clazz = Short.class;
		} else if ("int".equals(clazz.getSimpleName().toLowerCase()) || clazz == Integer.class) {
			clazz = Integer.class;
		} else if ("long".equals(clazz.getSimpleName().toLowerCase()) || clazz == Long.class) {
			clazz = Long.class;
		} else if ("float".equals(clazz.getSimpleName().toLowerCase()) || clazz == Float.class) {
			clazz = Float.class;
		} else if ("double".equals(clazz.getSimpleName().toLowerCase()) || clazz == Double.class) {
			clazz = Double.class;
		} else if ("byte".equals(clazz.getSimpleName().toLowerCase()) || clazz == Byte.class) {
			clazz = Byte.class;
		} else if ("char".equals(clazz.getSimpleName().toLowerCase()) || clazz == Character.class) {
			clazz = Character.class;
		} else if ("boolean".equals(clazz.getSimpleName().toLowerCase()) || clazz == Boolean.class) {
			clazz = Boolean.class;
		}
		return clazz;
	}

}
