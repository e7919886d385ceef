package edu.sellarel.cuka.pip.gui.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter shown in the general settings sheet, with its category, name and description.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GeneralSetting {
	/**
	 * A marked getter shows only if it has a setter of the same property and type.
	 */
	String category();

	String name();

	String description();
}
