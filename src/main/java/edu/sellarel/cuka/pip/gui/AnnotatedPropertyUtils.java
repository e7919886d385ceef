/*
 * Turns each public getter marked with GeneralSetting into a property sheet item. The item reads
 * through that getter and writes through the matching setter, both by reflection on the same bean.
 * The annotation supplies the item's category, name and description, and no item offers an
 * observable value, so values are read through getValue.
 */
package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.gui.annotations.GeneralSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.controlsfx.control.PropertySheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds property sheet items from the getters annotated with {@link GeneralSetting}.
 */
public class AnnotatedPropertyUtils {
	private static final Logger log = LoggerFactory.getLogger(AnnotatedPropertyUtils.class);

	/**
	 * One item per annotated getter of the object; an item's value is set through the setter of
	 * the same property.
	 */
	public static ObservableList<PropertySheet.Item> getProperties(Object bean) {
		ObservableList<PropertySheet.Item> items = FXCollections.observableArrayList();
		// getMethods covers public methods only, inherited ones included.
		for (Method getter : bean.getClass().getMethods()) {
			GeneralSetting setting = getter.getAnnotation(GeneralSetting.class);
			if (setting == null)
				continue;
			// getTileWidth and isDebug become TileWidth and Debug; a getter with neither prefix
			// keeps its full name.
			String property = getter.getName().replaceFirst("^(get|is)", "");
			try {
				// The setter must take exactly the getter's return type, so a boolean getter
				// beside a Boolean setter is not matched and the setting is skipped with a
				// warning.
				Method setter = bean.getClass().getMethod("set" + property, getter.getReturnType());
				items.add(new AnnotatedItem(bean, setting, getter, setter));
			} catch (NoSuchMethodException e) {
				log.warn("No setter for general setting {}", getter.getName());
			}
		}
		return items;
	}

	private static class AnnotatedItem implements PropertySheet.Item {
		private final Object bean;
		private final GeneralSetting setting;
		private final Method getter;
		private final Method setter;

		AnnotatedItem(Object bean, GeneralSetting setting, Method getter, Method setter) {
			this.bean = bean;
			this.setting = setting;
			this.getter = getter;
			this.setter = setter;
		}

		@Override
		public Class<?> getType() {
			return getter.getReturnType();
		}

		@Override
		public String getCategory() {
			return setting.category();
		}

		@Override
		public String getName() {
			return setting.name();
		}

		@Override
		public String getDescription() {
			return setting.description();
		}

		@Override
		public Object getValue() {
			try {
				return getter.invoke(bean);
			} catch (IllegalAccessException | InvocationTargetException e) {
				// A failing getter surfaces as an unchecked exception rather than as a missing
				// value.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void setValue(Object value) {
			try {
				setter.invoke(bean, value);
			} catch (IllegalAccessException | InvocationTargetException e) {
				// The refused value is dropped and the bean keeps its old one; for a setter that
				// threw, getCause holds what it threw.
				log.debug("Value {} refused for {}: {}", value, setting.name(), e.getCause());
			}
		}

		@Override
		public Optional<ObservableValue<? extends Object>> getObservableValue() {
			return Optional.empty();
		}
	}
}
