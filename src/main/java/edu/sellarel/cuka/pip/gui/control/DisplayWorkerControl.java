/*
 * Loads its layout from FXML, with itself as root and controller. Two properties then keep the
 * pane in step. The chosen worker descriptor drives the title and texts, and the worker
 * configuration fills the property sheet with one editable item per configurable field. Picking a
 * worker in the dialog sets both properties, and editing a sheet item writes straight into the
 * configuration object.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import edu.sellarel.cuka.pip.util.PipReflectionUtils;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.dialog.Dialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Titled pane that shows the chosen tile worker and lets the user edit its configuration. Its
 * title turns red with a prompt when none is set.
 */
public class DisplayWorkerControl extends TitledPane
{
	private static final Logger log=LoggerFactory.getLogger(DisplayWorkerControl.class);
	@FXML Text workerName;
	@FXML Text workerDesc;
	@FXML PropertySheet configSheet;

	ObjectProperty<IWorkerDescriptor> descriptorProperty=new SimpleObjectProperty<IWorkerDescriptor>();
	ObjectProperty<IWorkerConfig> workerConfigProperty=new SimpleObjectProperty<IWorkerConfig>();

	/**
	 * Set by Guice after construction, so it is usable in doSelectWorker but not in the
	 * constructor.
	 */
	@Inject Injector injector;

	public DisplayWorkerControl() throws IOException
	{
		FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/fxml/control/Display-worker.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		// Loading injects the FXML fields and then calls initialize, which adds the listeners.
		fxmlLoader.load();
		log.debug("Done constructing the worker control");
	}

	public ObjectProperty<IWorkerDescriptor> descriptorProperty() {
		return descriptorProperty;
	}

	public ObjectProperty<IWorkerConfig> workerConfigProperty() {
		return workerConfigProperty;
	}

	/**
	 * Choosing a worker sets a new configuration from its descriptor; cancel leaves both as they
	 * were.
	 */
	@FXML public void doSelectWorker(ActionEvent event)
	{
		final Dialog dialog=new Dialog((Stage)((Node)event.getSource()).getScene().getWindow(),"Select Worker");
		SelectTypeDialog<IWorkerDescriptor> selectTypeContent=injector.getInstance(Key.get(SelectTypeModule.SELECT_WORKER_DESCRIPTORS));
		selectTypeContent.setHeading("Please select type of Tile Worker");
		dialog.setResizable(true);
		dialog.setIconifiable(false);
		dialog.setContent(selectTypeContent);
		dialog.show();
		// Read once show returns; a null result means nothing was chosen, and both properties keep
		// their values.
		IWorkerDescriptor descriptor=selectTypeContent.getSelectedType();
		if(descriptor!=null) {
			log.debug("Worker descriptor set to {}",descriptor);
			descriptorProperty.set(descriptor);
			// The descriptor is set before its new configuration, and even reselecting the same
			// worker replaces the configuration, dropping earlier edits.
			workerConfigProperty.set(descriptor.newWorkerConfig());
		}
	}

	@FXML public void initialize() {
		descriptorProperty.addListener((observable,oldValue,newValue) -> {
			if(newValue!=null) {
				workerName.setText(newValue.getName());
				workerDesc.setText(newValue.getDescription());
				setText("Selected Worker: "+newValue.getName());
				setTextFill(Color.BLACK);
			}
			else {
				workerName.setText("");
				workerDesc.setText("");
				setText("Please Select A Worker");
				setTextFill(Color.RED);
			}
		});
		workerConfigProperty.addListener((observable,oldValue,newValue) -> {
			// Clearing first keeps the items of a replaced configuration from staying in the
			// sheet.
			configSheet.getItems().clear();
			if(newValue!=null) {
				for(Field field:PipReflectionUtils.getConfigurableFields(newValue.getClass())) {
					configSheet.getItems().add(new ConfigFieldItem(newValue,field));
				}
			}
		});
	}

	/**
	 * A configurable field of the worker configuration, set in place.
	 */
	static class ConfigFieldItem implements PropertySheet.Item
	{
		private final IWorkerConfig config;
		private final Field field;

		ConfigFieldItem(IWorkerConfig config,Field field) {
			this.config=config;
			this.field=field;
			// Lets the sheet read and write private fields of the configuration.
			field.setAccessible(true);
		}

		@Override public Class<?> getType() {
			return field.getType();
		}

		@Override public String getCategory() {
			return "Worker Configuration";
		}

		@Override public String getName() {
			return field.getName();
		}

		@Override public String getDescription() {
			return field.getName()+" of "+config.getClass().getSimpleName();
		}

		@Override public Object getValue() {
			try {
				return field.get(config);
			} catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override public void setValue(Object value) {
			try {
				// field.set unboxes and widens as reflection allows; a value of the wrong type,
				// such as a String for an int field, raises IllegalArgumentException.
				field.set(config,value);
			} catch(IllegalAccessException|IllegalArgumentException e) {
				// The refused value is logged and dropped, leaving the field unchanged.
				log.debug("Value {} refused for {}: {}",value,field.getName(),e.toString());
			}
		}

		@Override public Optional<ObservableValue<? extends Object>> getObservableValue() {
			// No observable value is offered; the sheet reads the field through getValue.
			return Optional.empty();
		}
	}
}
