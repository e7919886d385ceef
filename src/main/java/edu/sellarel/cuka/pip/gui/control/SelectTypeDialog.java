/*
 * A dialog body that lists the discoverable implementations of T found by a DiscoverableProvider,
 * lets the user edit the classpath they are searched on, and records the chosen one. Loading the
 * FXML calls initialize, which snapshots the classpath entries, fills the type list and wires the
 * embedded ClasspathControl. Each classpath edit is mirrored into SystemSettings and the type list
 * is queried again. OK or a double click stores the selection, while cancel restores the snapshot
 * before closing.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.Inject;
import com.google.inject.TypeLiteral;
import com.rits.cloning.Cloner;

import edu.sellarel.cuka.pip.IDiscoverable;
import edu.sellarel.cuka.pip.SystemSettings;
import edu.sellarel.cuka.pip.gui.PipGuiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link SelectTypeDialog} allows the user to edit the classpath and select a discoverable type.
 */
public class SelectTypeDialog<T extends IDiscoverable> extends VBox
{
	private final static Logger log=LoggerFactory.getLogger(SelectTypeDialog.class);	
	Collection<File> originalClasspathEntries;
		
	@FXML Text headingText;
	@FXML ListView<T> typeList;
	@FXML ClasspathControl cpControl;
		
	T selectedType;
	Class<T> staticClassRef;
	
	SystemSettings systemSettings;
	DiscoverableProvider<T> discoverableProvider;
	
	@Inject
	public SelectTypeDialog(final TypeLiteral<T> theType, final SystemSettings systemSettings, final DiscoverableProvider<T> discoverableProvider) {
		// Guice supplies TypeLiteral<T> for the bound parameterized type, e.g. IResultsAnalyzer
		// for SELECT_ANALYZERS; the unchecked cast keeps only the raw class, which is used here
		// only in log messages.
		this.staticClassRef=(Class<T>)theType.getRawType();
		this.discoverableProvider=discoverableProvider;
		this.systemSettings=systemSettings;
		// Every field is set before load, because load calls initialize, which reads
		// systemSettings and discoverableProvider.
		this.originalClasspathEntries=new ArrayList<File>();		
		FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/fxml/control/Select-type-dialog-control.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
	}
	
	public void setHeading(String heading) {
		headingText.setText(heading);
	}
	
	/**
	 * Takes a plain Event so the double-click handler can pass its MouseEvent; with no selection
	 * the earlier selectedType is kept and the dialog still closes.
	 */
	@FXML void doOkPressed(Event ae) {	
		final T selected=typeList.getSelectionModel().getSelectedItem();
		if(selected!=null) {
			selectedType=selected;
			log.debug("Selected {}:{}",selected.getName(),selected.getDescription());
		}
		closeDialog(ae);
	}
		
	@FXML void doCancelPressed(ActionEvent ae) {
		/*Reset the classpath to what it was when this dialog was initialized*/ 
		resetClasspath();
		closeDialog(ae);
	}
	
	private void resetClasspath() {
		systemSettings.getClassPathEntries().clear();
		systemSettings.getClassPathEntries().addAll(originalClasspathEntries);
	}
	
	private void closeDialog(Event ae) {
		PipGuiUtils.getStageFromEvent(ae).close();
	}
	

	@FXML void initialize() {
		Cloner cloner=new Cloner();
		// Taken before the classpath control is wired, so it holds the entries as they stood when
		// the dialog opened; resetClasspath restores from it on cancel.
		originalClasspathEntries=cloner.shallowClone(systemSettings.getClassPathEntries());
		initializeTypeList();
		initializeClasspathControl();
		log.debug("DiscoverableWorker in SelectTypeDialog is for type {}",discoverableProvider.getStaticRef());
		log.debug("SelectTypeDialog initialized for instance {}",staticClassRef);
	}
	
	private void initializeTypeList() {
		typeList.setCellFactory(new Callback<ListView<T>,ListCell<T>>(){
			@Override
			public ListCell<T> call(ListView<T> param) {	
				return new IDiscoverableCell();
			}
		});
		typeList.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override public void handle(MouseEvent event) {
				if (event.getButton().equals(MouseButton.PRIMARY)){
					// Only the primary button with a click count of exactly 2 counts; a triple
					// click reports 3 and is ignored.
					if (event.getClickCount() == 2){
						log.debug("Handling double click on the listview");
						doOkPressed(event);
					}
				}
			}			
		});
		final Collection<T> types=discoverableProvider.get();
		log.debug("Found {} instances of {}",types.size(),staticClassRef);
		typeList.getItems().addAll(types);
	}
	
	private void initializeClasspathControl() {
		// setSystemSettings fills the list before the listener below is added, so loading the
		// existing entries triggers neither mirroring nor a type refresh.
		cpControl.setSystemSettings(systemSettings);
		ListView<File> cpList=cpControl.getClasspathList();

		cpList.getItems().addListener(new ListChangeListener<File>() {
			@Override public void onChanged(javafx.collections.ListChangeListener.Change<? extends File> changes) {
				log.debug("Found change {}",changes);
				while(changes.next()) {
					//The added/removed refer to the cp list in the cp control; mirror them into systemSettings
					List<? extends File> removed=changes.getRemoved();
					List<? extends File> added=changes.getAddedSubList();
					Collection<File> cpEntries=systemSettings.getClassPathEntries();
					// Removals go before additions in each sub-change; adding one jar gives an
					// empty removed list and an added list holding that file.
					cpEntries.removeAll(removed);
					cpEntries.addAll(added);
				}
				//refresh the available types against the updated classpath
				final Collection<T> types=discoverableProvider.get();
				// The provider is queried once after all sub-changes, and clearing the items also
				// drops the current selection in typeList.
				typeList.getItems().clear();
				typeList.getItems().addAll(types);		
			}
		});
	}

	public T getSelectedType()
	{
		// Null until a selection is confirmed by OK or by a double click.
		return selectedType;
	}
	
	class IDiscoverableCell extends ListCell<T>
	{
		HBox hbox; Pane pane; Text name; Text description;		
		public IDiscoverableCell() {
		}
		
		@Override public void updateItem(T item,boolean empty) {
			super.updateItem(item,empty);
			// Cells are reused across items, so text, graphic and tooltip are reset each time;
			// empty cells and null items end up blank.
			setGraphic(null); //clear 
			setText(null);
			setTooltip(null);
			if(item!=null) {
				// An item named "Foo" with description "sums rows" reads "Foo: This component sums
				// rows", and the tooltip shows its runtime class name.
				setText(item.getName()+": This component "+item.getDescription());
				final Tooltip t=new Tooltip("Concrete class file is "+item.getClass().getName());
				setTooltip(t);
			}
		}		
	}
}
