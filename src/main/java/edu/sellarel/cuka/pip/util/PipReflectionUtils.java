package edu.sellarel.cuka.pip.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for configurable components.
 */
public class PipReflectionUtils {

	/**
	 * The instance fields of the class and its superclasses that a user may set: every field that
	 * is not static, final or transient.
	 */
	public static Field[] getConfigurableFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		// Stops before Object; subclass fields come before superclass fields, and a null class
		// gives an empty array.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Private fields are included, so callers need setAccessible; synthetic fields,
				// such as an inner class's reference to its outer instance, are left out.
				if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
					fields.add(f);
				}
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}
}
