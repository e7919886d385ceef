/*
 * Dialog for choosing whole-slide images to load. Picked files, or the files of a directory that
 * end in svs, become SlideFX entries in a pending list. Each entry is paired with a same-named
 * .xml annotation from its folder when one exists, and the user can change or clear annotations
 * and remove entries. On OK, SlideFxReader reads the pending slides, and its callback drops the
 * unreadable ones and copies the rest into loadedSlideList. A listener on that list adds each new
 * slide to the user settings, and then the window closes.
 */
package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.Slide;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSlideController extends VBox
{
   
	private static final Logger log = LoggerFactory.getLogger(AddSlideController.class);

	
	private static final String WSI_EXTENSION = "svs";
	private static final String DEFAULT_ROI_EXTENSION = ".xml";
	Stage stage;
	
	@FXML ListView<Slide> slidesToLoadList;
	@FXML Pane container;
	
	
	/**
	 * Holds only slides confirmed by OK; anything added here, also through slidesProperty, is
	 * copied into the user settings by the constructor's listener.
	 */
	ObservableList<Slide> loadedSlideList = FXCollections.observableArrayList();
			
	
    public AddSlideController(final UserSettingsFx userSettings)
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/add-slide-dialog.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        
        log.debug("Injected into AddSlideController user settings {}", userSettings);
        
        // contains() decides duplicates, so a slide already equal to one in the settings is logged
        // and not added again.
        loadedSlideList.addListener(new ListChangeListener<Slide>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends Slide> c) {
				while(c.next()) {
					for(Slide slide: c.getAddedSubList()) {
						if(!userSettings.getSlides().contains(slide)) {
							log.debug("Adding slide {} to user settings", slide);
							userSettings.getSlides().add(slide);
						} else {
							log.debug("Slide {} is already in user settings", slide);
						}
					}
					
				}
				
			}
		});
        
        try
        {
            // load() makes this VBox the FXML root, fills the @FXML fields and calls initialize();
            // a load failure is rethrown unchecked, so construction fails.
            fxmlLoader.load();
        }
        catch (IOException exception)
        {
            throw new RuntimeException(exception);
        }
    }
    
    
	@FXML
    public void doAddFile(ActionEvent ae) {
    	FileChooser fc = PipGuiUtils.buildFileChooser("Select Slide", PipGuiUtils.ALL_EXTENSIONS, PipGuiUtils.SVS_EXTENSIONS);
    	List<File> slideFiles = fc.showOpenMultipleDialog(stage);
    	addSlidesToGui(slideFiles);
    }


	/**
	 * A null list, as from a cancelled chooser, changes nothing; each file gets a new SlideFX
	 * whose ROI file is the default annotation or null.
	 */
	private void addSlidesToGui(List<File> slideFiles) {
		if(slideFiles != null) {
			// Go through each file and set the default annotation file, if we find one (e.g., foo.svs has a foo.xml annotation file)
			List<Slide> slides = new ArrayList<>(); 
			for(File slideFile: slideFiles) {
				File roiAnnotationFile = getDefaultAnnotationFile(slideFile);
				Slide slide = new SlideFX();
				slide.setFile(slideFile);
				slide.setRoiFile(roiAnnotationFile);
				slides.add(slide);
			}
			slidesToLoadList.getItems().addAll(slides);
		}
	}


	/**
	 * Looks only in the slide's own folder for an exact name match; a file with no parent folder,
	 * or an unreadable folder, yields null.
	 */
	private File getDefaultAnnotationFile(File slideFile) {
		File dir = slideFile.getParentFile();
		if(dir != null && dir.isDirectory()) {
			final String defaultRoiFilename = getDefaultAnnotationFileName(slideFile.getName());
			File[] files = dir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					return name.equals(defaultRoiFilename);
				}
			});
			if(files != null) {
				log.debug("Found {} files matching {} in directory {}", files.length, defaultRoiFilename, dir);
				if(files.length > 0) return files[0];
			}
		}
		log.debug("No default annotation files found");
		return null;
	}


	private String getDefaultAnnotationFileName(String name) {
		// Cuts at the first dot, so "a.b.svs" looks for "a.xml"; a name with no dot is kept whole.
		String baseName = name.split("\\.", 2)[0];
		return baseName + DEFAULT_ROI_EXTENSION;
	}


	@FXML
    public void doAddDirectory(ActionEvent ae) {
    	log.debug("Handing {}", ae);
    	DirectoryChooser dc = PipGuiUtils.buildDirectoryChooser("Select WSI Directory");
    	File dir = dc.showDialog(PipGuiUtils.getStageFromEvent(ae));
    	if(dir == null) return;
    	// Matches on the name ending only, so "foosvs" also passes; listFiles returns null if the
    	// directory is unreadable, which is reported as having no SVS files.
    	File[] files = dir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(WSI_EXTENSION);
			}
		});
    	// Any hit is added through addSlidesToGui, so each file also gets its default annotation.
    	if(files != null && files.length > 0) {
    		addSlidesToGui(Arrays.asList(files));
    	} else {
    		Dialogs.create()
    			.owner(PipGuiUtils.getStageFromEvent(ae))
    			.masthead("No SVS files found")
    			.message("The directory " + dir + " does not appear to have any SVS files")
    			.showInformation();
    	}
    }

	
	@FXML
	public void doCancel(ActionEvent ae) {
		close();
	}
	
	/**
	 * With no pending slides the method returns and the dialog stays open.
	 */
	@FXML
	public void doOk(ActionEvent ae) throws IOException {
		List<Slide> slideListItems = slidesToLoadList.getItems();
		if(slideListItems == null || slideListItems.size() <= 0) return;
		SlideFxReader slideFxReader = new SlideFxReader(stage, new Callback<SlideFxReader.SlideFxReaderResults, Void>() {
			@Override
			public Void call(SlideFxReader.SlideFxReaderResults param) {
				List<Slide> errorSlides = param.getErrorSlides();
				if(errorSlides != null && errorSlides.size() > 0) {
					log.debug("Found {} bad slides", errorSlides.size());
					// Bad slides leave the pending list before the addAll below, so only readable
					// slides reach loadedSlideList and the user settings.
					processBadSlides(errorSlides);
				}
				loadedSlideList.addAll(slidesToLoadList.getItems());
				close();
				return null;
			}
			
		});
		slideFxReader.readSlides(slideListItems);
	}
	
	
	

	private void close() {
		// Hides the window holding this control's parent, so the control must already sit in a
		// scene.
		getParent().getScene().getWindow().hide();
	}


	@FXML
	public void doDeleteAnnotation(ActionEvent ae) {
		ObservableList<Slide> slides = slidesToLoadList.getSelectionModel().getSelectedItems();
		for(Slide aSlide: slides) {
			log.debug("Deleting annotation for slide {}", aSlide.getFileName());
			aSlide.setRoiFile(null);
		}
		refreshListView(slides);
	}


	/**
	 * Clearing the items and setting them back makes the cells redraw after a slide's annotation
	 * changed in place; the selection is cleared in any case.
	 */
	private void refreshListView(ObservableList<Slide> slides) {
		if(slides.size() > 0) {
			ObservableList<Slide> items = slidesToLoadList.getItems();
			slidesToLoadList.setItems(null);
			slidesToLoadList.setItems(items);
		}
		slidesToLoadList.getSelectionModel().clearSelection();
	}


	@FXML
	void doChangeAnnotation(ActionEvent ae) {
		ObservableList<Slide> slides = slidesToLoadList.getSelectionModel().getSelectedItems();
		// One chooser opens per selected slide; cancelling it keeps that slide's current
		// annotation.
		for(Slide aSlide: slides) {
			FileChooser fc = PipGuiUtils.buildFileChooser("Select Annotation File", PipGuiUtils.XML_EXTENSIONS, PipGuiUtils.ALL_EXTENSIONS);
			File file = fc.showOpenDialog(stage);
			if(file != null) {
				aSlide.setRoiFile(file);
			}
		}
		refreshListView(slides);
	}


	@FXML
	void doDeleteSlides(ActionEvent ae) {
		ObservableList<Slide> slides = slidesToLoadList.getSelectionModel().getSelectedItems();
		if(log.isDebugEnabled()) {
			for(Slide slide: slides) {
				log.debug("To delete hashcode={} (filename={}, roi={})", slide.hashCode(), slide.getFileName(), slide.getRoiFileName());
			}
		}
		// Remove the selected slides by index, starting from the last one
		ObservableList<Integer> indices = slidesToLoadList.getSelectionModel().getSelectedIndices();
		for(int i=indices.size()-1; i>=0; i--) {
			log.debug("Removing index {}", i);
			// intValue() picks remove(int), which removes by position; passing the Integer would
			// call remove(Object) and look for an equal element. Removing a later index first
			// leaves earlier positions unchanged.
			slidesToLoadList.getItems().remove(indices.get(i).intValue());
		}
	}

	private void processBadSlides(List<Slide> badSlides) {
		final StringBuilder sb = new StringBuilder("Error reading the following slides:\n");
		for(Slide slide: badSlides) {
			// Removal uses equals, so the first pending entry equal to the bad slide is removed.
			slidesToLoadList.getItems().remove(slide);
			sb.append("\t").append(slide.getFileName()).append("\n");
		}
		sb.append("These files have been automatically removed.");
		log.debug("Displaying dialog showing bad slides");
		// runLater queues the warning on the JavaFX application thread, whatever thread ran the
		// reader callback.
		Platform.runLater(new Runnable() {
				@Override
				public void run() {
					Dialogs.create()
						.owner(stage)
						.title("Unable to Read Slides")
						.masthead("Unable to read the following slides")
						.message(sb.toString())
						.showWarning();
				}
			});
	}
	
	
	
	
	
	
	@FXML
	public void initialize() {
		log.debug("Initializing controller");
		
		// Multiple selection lets the delete and annotation actions act on several slides at once.
		slidesToLoadList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        
		slidesToLoadList.setCellFactory(new Callback<ListView<Slide>, ListCell<Slide>>() {
			@Override
			public ListCell<Slide> call(ListView<Slide> param) {
				return new FileCell(param);
			}
		});
	}


	public List<Slide> getSlides() {
		// Returns a subList view backed by loadedSlideList, so later changes to the list show
		// through it.
		return loadedSlideList.subList(0, loadedSlideList.size());
	}


	public ObservableList<Slide> slidesProperty() {
		return loadedSlideList;
	}


	public void setStage(Stage stage) {
		this.stage = stage;
	}



    
    
}
