package edu.sellarel.cuka.pip.gui.control;

import edu.sellarel.cuka.pip.SystemSettings;
import edu.sellarel.cuka.pip.gui.PipGuiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaFX control that lists classpath entries; its layout comes from classpath-control.fxml, with
 * this object as both root and controller.
 */
public class ClasspathControl extends VBox {
	private static final Logger log=LoggerFactory.getLogger(ClasspathControl.class);
	@FXML private ListView<File> classpathList;
	SystemSettings systemSettings;
	
	public ClasspathControl() {
		FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/fxml/control/classpath-control.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			// A missing or broken FXML file becomes an unchecked exception, so construction fails
			// instead of leaving classpathList null.
			throw new RuntimeException(exception);
		}
	}

	@FXML
	protected void doAddJarFile() {
		FileChooser fc=PipGuiUtils.buildFileChooser("Select JAR File",PipGuiUtils.JAR_EXTENSIONS);
		File f=fc.showOpenDialog(getScene().getWindow());
		if(f!=null) {
			// An unreadable choice is reported and not added. A cancelled chooser returns null and
			// nothing happens.
			if(!f.canRead())
				Dialogs.create().owner(getScene().getWindow()).title("Error").masthead("Unable to read "+f.getName()).showError();
			else {
				systemSettings.getClassPathEntries().add(f);
				classpathList.getItems().add(f);	
			}
		}
	}
	
	@FXML
	protected void doAddDirectory() {
		DirectoryChooser dc=PipGuiUtils.buildDirectoryChooser("Select Directory");
		File f=dc.showDialog(getScene().getWindow());
		if(f!=null) {
			if(!f.canRead())
				Dialogs.create().owner(getScene().getWindow()).title("Error").masthead("Unable to read directory "+f.getName()).showError();
			else {
				systemSettings.getClassPathEntries().add(f);
				classpathList.getItems().add(f);
			}
		}
	}

	@FXML
	protected void doRemoveSelections() {
		//copy the selected indices and remove from the highest down so earlier removals don't shift later indices
		List<Integer> selected=new ArrayList<Integer>(classpathList.getSelectionModel().getSelectedIndices());
		// Removing from the highest index down keeps lower indices valid; for example, with 1 and
		// 3 selected, 3 is removed first, then 1.
		Collections.sort(selected,Collections.reverseOrder());
		for(Integer index:selected) {
			// intValue() selects remove(int). Passing the Integer would call remove(Object) and
			// search for an equal element instead. The entry leaves the settings as well, as the add
			// actions write there too.
			systemSettings.getClassPathEntries().remove(classpathList.getItems().remove(index.intValue()));
		}
	}
	
	@FXML
	public void initialize() {
		// Multiple selection lets doRemoveSelections remove several entries at once.
		classpathList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		log.debug("Classpath control initialized");
	}
	
	/**
	 * Must be called before the add and remove actions, since they write through systemSettings.
	 * The list contents are replaced by the current entries, not merged with them.
	 */
	public void setSystemSettings(SystemSettings settings) {
		this.systemSettings=settings;
		Collection<File> cp=systemSettings.getClassPathEntries();
		classpathList.getItems().clear();
		classpathList.getItems().addAll(cp);
	}
	
	public ListView<File> getClasspathList() {
		return classpathList;
	}
	
}
