/*
 * Runs the main Pip window: it loads the main FXML layout with this object as controller, binds
 * its controls to the user settings, and turns button actions into pipeline runs, session loads
 * and saves, and settings dialogs. Before a run, doGo checks the settings with userSettingsOk,
 * then builds a child injector for the run and shows a progress dialog that starts the pipelines
 * once its window appears. When a run succeeds, the per-runtime result tables are collated, saved
 * to the output file and shown in the results tab. Status messages come from the controller's own
 * actions and from UiStatusEvent posts on the shared EventBus. Closing posts PipClosing, saves the
 * system settings and exits the JVM.
 */
package edu.sellarel.cuka.pip.gui;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.event.PipClosing;
import edu.sellarel.cuka.pip.gui.control.DisplayAnalyzerControl;
import edu.sellarel.cuka.pip.gui.control.DisplayWorkerControl;
import edu.sellarel.cuka.pip.gui.control.PipelineProgressDialog;
import edu.sellarel.cuka.pip.gui.control.PreviewSlideControl;
import edu.sellarel.cuka.pip.gui.control.ViewResultsControl;
import edu.sellarel.cuka.pip.gui.event.UiStatusEvent;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.util.ResultsUtils;

import ij.measure.ResultsTable;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.Duration;

import lombok.NonNull;

import org.controlsfx.control.NotificationPane;
import org.controlsfx.control.PropertySheet;
import org.controlsfx.control.action.Action;
import org.controlsfx.dialog.Dialog;
import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipFxController {
  private static final Logger log = LoggerFactory.getLogger(PipFxController.class);

  private Stage stage;
  Parent root;

  @FXML
  Pane mainPane;

  @FXML
  private NotificationPane notificationPane;

  @FXML
  Text statusText;

  @FXML
  TitledPane slidePane;

  @FXML
  ListView<Slide> slidesListView;

  @FXML
  DisplayAnalyzerControl analyzerControl;

  @FXML
  DisplayWorkerControl workerControl;

  @FXML
  TextField outputFilename;

  @FXML
  PreviewSlideControl previewSlide;

  @FXML
  ViewResultsControl resultsViewer;

  @FXML
  Tab resultsTab;

  /**
   * Taken from the injector in the constructor; this controller subscribes to it for UiStatusEvent
   * and posts PipClosing on it.
   */
  private EventBus eventBus;
  private UserSettingsFx userSettings;
  
  /**
   * Root injector; doGo derives a new child injector from it for each pipeline run.
   */
  private Injector injector;
  private SystemSettingsFX systemSettings;

  /**
   * Constructor that initializes the GUI components based on user settings objects.
   * 
   * @param injector Guice injector used to obtain the EventBus and other components
   * @param systemSettings system settings injected by Guice
   * @param userSettings user settings injected by Guice
   * @throws IOException if there is an error loading the GUI FXML component
   */
  @Inject
  public PipFxController(Injector injector, SystemSettingsFX systemSettings, UserSettingsFx userSettings) 
  throws IOException {
    this.injector = injector;
    this.systemSettings = systemSettings;
    this.userSettings = userSettings;
    
    // Registering here means UiStatusEvent posts reach displayMessage from construction on, even
    // before the stage is set.
    this.eventBus = injector.getInstance(EventBus.class);
    this.eventBus.register(this);

    // The fields above must be assigned before load(), because loading calls initialize(), which
    // binds userSettings and uses the injector.
    FXMLLoader fxmlLoader =
        new FXMLLoader(getClass().getResource("/fxml/Pip-fx-main.fxml"));
    fxmlLoader.setController(this);
    fxmlLoader.load();
    
    this.root = fxmlLoader.getRoot();
    log.debug("Done constructing PipFxController with user settings {}", this.userSettings);
  }

  /**
   * Called by the EventBus for each posted UiStatusEvent, and routes its message into the same
   * notification and status text as local messages.
   */
  @Subscribe
  public void displayMessage(UiStatusEvent event) {
    displayStatus(event.getMessage());
  }

  @FXML
  protected void doGo(ActionEvent event) {
    log.debug("Executing the pipeline");

    if (!userSettingsOk()) {
      log.debug("User settings failed validation.  Not executing");
      displayStatus("User settings failed validation.  Not executing");
      return;
    }
    
    // Each run gets its own child injector, so the PipelineProgressDialog and anything bound by
    // PipelineExecutionModule are fresh for that run.
    PipelineExecutionModule rtModule = injector.getInstance(PipelineExecutionModule.class);
    Injector childInjector = this.injector.createChildInjector(rtModule);
    PipelineProgressDialog ctl = childInjector.getInstance(PipelineProgressDialog.class);

    // The results viewer is injected from the child injector, so it sees the bindings of the run
    // just started.
    childInjector.injectMembers(resultsViewer);
    
    executePipeline(ctl);
    
    // These checks rely on the dialog's show() returning only once the progress dialog has closed.
    // A run that neither succeeded nor was cancelled leaves the status and tabs as they were.
    if(ctl.isCancelled()) {
      displayStatus("Pipeline cancelled");
    } else if(ctl.isSucceeded()) {
      displayStatus("Done executing pipeline");
      Map<PipRuntime, ResultsTable> results = ctl.getResults();
      processResults(results);
      
      if(userSettings.isOpenResultsOnFinish()) {
        openLocation(outputFilename.getText());
      }
      // Only the runtimes are handed to the viewer; the collated table has already been written to
      // the output file by processResults.
      resultsViewer.setRuntimes(results.keySet());
      resultsTab.getTabPane().getSelectionModel().select(resultsTab);
    }   
  }
  
  /**
   * Shows the progress control in a fixed-size dialog owned by the main stage. The pipelines start
   * from the WINDOW_SHOWN handler, so execution begins only once the dialog is visible.
   */
  private void executePipeline(PipelineProgressDialog ctl) {
    Dialog dlg = new Dialog(stage, "Executing Pipeline");
    dlg.setResizable(false);
    dlg.setIconifiable(false);
    
    dlg.setContent(ctl);
    dlg.getWindow().addEventHandler(WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>(){
      @Override
      public void handle(WindowEvent event) {
        log.debug("Executing pipeline after handling event {}", event);
        ctl.executePipelines();
      }    
    });
    
  
    dlg.show();
    
   

  }

  /**
   * Determine if any settings are missing or malformed.
   * 
   * @return true if all settings ok, false otherwise
   */
  protected boolean userSettingsOk() {
    // Checks run in a fixed order and stop at the first failure. Each failure shows an error
    // dialog and moves focus to the control that needs fixing: slides present, annotation files
    // readable, worker chosen, analyzer chosen, output file named, then writable.
    if (userSettings.getSlides().size() <= 0) {
      Dialogs.create().owner(stage).title("Error").masthead("No slides selected")
          .message("You need to select some slides before you can run a pipeline.").showError();
      slidesListView.requestFocus();
      return false;
      
    } else {
      // Collects every unreadable annotation file before reporting, so one dialog lists all of
      // them instead of stopping at the first.
      StringBuffer sbErrorMsg = new StringBuffer("Unable to read annotations for the following:\n");
      boolean hasError = false;
      for(Slide s : userSettings.getSlides()) {
        // Slides without an annotation file are skipped; only a file that is set but cannot be
        // read counts as an error.
        if(s.getRoiFile() != null && !s.getRoiFile().canRead()) {
          sbErrorMsg.append("\tSlide: ")
            .append(s.getFileName())
            .append(", Annotation File: ")
            .append(s.getRoiFileName())
            .append("\n");
          hasError = true;
        }
      }
      if(hasError) {
        Dialogs.create().owner(stage).title("Error").masthead("Unable to read annotation files.")
          .message(sbErrorMsg.toString()).showError();
        slidesListView.requestFocus();
        return false;

      }
    }
    if (userSettings.getWorkerDescriptor() == null) {
      Dialogs
          .create()
          .owner(stage)
          .title("Error")
          .masthead("No worker selected")
          .message(
              "You need to select an worker for doing the actual image "
                  + "analysis work. We can't all be managers.").showError();
      workerControl.setExpanded(true);
      workerControl.requestFocus();
      return false;
    }
    
    if (userSettings.getAnalyzerInstance() == null) {
      Dialogs
          .create()
          .owner(stage)
          .title("Error")
          .masthead("No analyzer selected")
          .message(
              "You need to select an analyzer to analyze the results "
                  + "of a worker before you can run a pipeline.").showError();
      analyzerControl.setExpanded(true);
      analyzerControl.requestFocus();
      return false;
    }

    // make sure we can write to the output file
    if (userSettings.getOutputFile() == null
        || userSettings.getOutputFile().trim().equals("")) {
      Dialogs
          .create()
          .owner(stage)
          .title("Error")
          .masthead("No output file selected")
          .message(
              "You need to select an output file before you can run a pipeline.")
          .showError();
      outputFilename.requestFocus();
      return false;
    } else {
      Path outputFilePath = Paths.get(userSettings.getOutputFile());
      // An existing file must be writable, and its parent directory must be writable whether or not
      // the file exists yet.
      if (Files.exists(outputFilePath)) {
        if (!Files.isWritable(outputFilePath)) {
          Dialogs
              .create()
              .owner(stage)
              .title("Error")
              .masthead("Unable to write to file")
              .message(
                  "The selected file ("
                      + userSettings.getOutputFile()
                      + ") exists but is not writable.  Blame it on Robin.")
              .showError();
          outputFilename.requestFocus();
          return false;
        }
      }
        
      // A bare name such as "results.csv" has no parent in the Path, so the directory check is
      // skipped for it.
      if(outputFilePath.getParent() != null) {
        if (!Files.isWritable(outputFilePath.getParent())) {
          Dialogs
              .create()
              .owner(stage)
              .title("Error")
              .masthead("Unable to write to file")
              .message(
                  "The selected file can not be written to as the directory "
                      + outputFilePath.getParent() + " is not writable").showError();
          outputFilename.requestFocus();
          return false;
        }
      }
    }

    return true;
  }
  
  protected void openLocation(String file) {
    Path path = Paths.get(file);
    // The desktop launcher waits for the toolkit lock the JavaFX thread holds, so it runs apart.
    Thread t = new Thread(() -> {
      try {
        Desktop.getDesktop().open(path.toFile());
      } catch (IOException e) {
        log.error("Unable to open location because of error {}", e.getMessage());
      }
    }, "Pip-Open-Location");
    // Daemon thread, so a slow or hung desktop launch never keeps the JVM alive at exit.
    t.setDaemon(true);
    t.start();
  }

  private void processResults(@NonNull Map<PipRuntime, ResultsTable> results) {
    // Merges the per-runtime tables into one table and writes it to the configured output file. A
    // save failure is shown as an exception dialog, but doGo still goes on to update the results
    // view.
    ResultsTable finalRt = ResultsUtils.collateResults(results);
    try {
      finalRt.saveAs(userSettings.getOutputFile());
    } catch (IOException e) {
      Dialogs
          .create()
          .masthead("Unable to save results file")
          .message(
              "There was an error trying to save the file "
                  + userSettings.getOutputFile() + ":" + e.getMessage())
          .showException(e);
    }
  }


  @FXML
  protected void doAddSlide(ActionEvent event) throws IOException {
    Dialog dlg = new Dialog(stage, "Add Slides");

    // The add-slide controller gets the shared user settings, so slides it adds reach the list
    // view through the content binding set up in initListView.
    AddSlideController asc = new AddSlideController(userSettings);

    dlg.setContent(asc);
    dlg.show();
  }

  @FXML
  protected void doChangeGeneralSettings(ActionEvent event) {
    log.debug("Changing the general settings");
    // Edits go through an adapter over the user settings. Cancel calls reset() on the adapter, and
    // the other action validates the edited values.
    UserSettingsFxAdapter settingsAdapter = new UserSettingsFxAdapter(userSettings);
    
    log.debug("User settings in controller hashed as {}", userSettings.hashCode());
    
    ObservableList<PropertySheet.Item> propertySheetItems = AnnotatedPropertyUtils
        .getProperties(settingsAdapter);
    PropertySheet ps = new PropertySheet(propertySheetItems);
    Dialog dlg = new Dialog(PipGuiUtils.getStageFromEvent(event), "General Settings");
    dlg.setMasthead("This sets general settings for the pipeline.");
    dlg.setContent(ps);
    dlg.getActions().addAll(
        Dialog.Actions.CANCEL, new ValidateGeneralSettingsAction(settingsAdapter));

    // show() blocks until the dialog closes and returns the action that closed it.
    Action action = dlg.show();

    if(action == Dialog.Actions.CANCEL) {
      settingsAdapter.reset();
      log.debug("Canceling modifying general settings");
    } else {
      log.debug("Settings changed to {}", settingsAdapter);
    }
  }

  @FXML
  protected void doSelectOutputfile(ActionEvent event) {
    log.debug("Selecting the output file");
    FileChooser fc = PipGuiUtils.buildFileChooser("Select output file", PipGuiUtils.ALL_EXTENSIONS);
    File f = fc.showSaveDialog(stage);
    
    if(f != null) {
      userSettings.setOutputFile(f.getAbsolutePath());
    }
  }
  
  @FXML
  protected void doShowHelp(ActionEvent event) {
    log.debug("Showing help");
    Dialog dlg = new Dialog(null, "About Pip");
    WebView webView = new WebView();
    webView.setPrefSize(200, 400);
    WebEngine webEngine = webView.getEngine();
    // The help page is loaded from the classpath resource /about.html into an embedded web view.
    webEngine.load(getClass().getResource("/about.html").toExternalForm());
    dlg.setContent(webView);
    dlg.setMasthead("About PIP");
    dlg.show();
  }

  @FXML 
  protected void doLoadSession(ActionEvent event) {
    Stage stage = (Stage)mainPane.getScene().getWindow();
    Action answer = Dialogs.create()
      .owner(stage)
      .title("Information")
      .masthead("Any existing settings will be cleared.")
      .message("Are you sure?").showConfirm();
  
    // Any answer other than YES, including closing the confirmation, leaves the current settings
    // alone.
    if(answer != Dialog.Actions.YES) {
      return;
    }
    
    FileChooser fileChooser = PipGuiUtils.buildFileChooser("Open Previous Pip Session", 
        PipGuiUtils.PIP_EXTENSIONS, PipGuiUtils.ALL_EXTENSIONS);
    final File sessionFile = fileChooser.showOpenDialog(stage);
    if(sessionFile == null) 
      return;
     
    // Reading the file happens off the JavaFX thread in a Task. The exception is logged and
    // rethrown so the Task ends FAILED and setOnFailed runs.
    final Task<IUserSettings> loadSettings = new Task<IUserSettings>() {
      @Override protected IUserSettings call() throws Exception {
        try {
          log.debug("Loading settings from file {}", sessionFile);
          return userSettings.loadSettingsFrom(sessionFile);
        } catch (Exception e) {
          log.error("Unable to load user settings due to {}", e);
          throw e;
        }
      }
    };
     
    loadSettings.setOnFailed(new EventHandler<WorkerStateEvent>() {
      @Override
      public void handle(WorkerStateEvent event) {
        log.debug("Loading session failed with exception {}", loadSettings.getException());
        displayStatus("Unable to open file " + sessionFile.getAbsolutePath() + " due to error: " + loadSettings.getException().getMessage());        
      }        
    });
    
    // Task handlers run on the JavaFX thread, so the loaded values replace the current settings,
    // and the controls bound to them, on the UI thread. A null result leaves the settings
    // unchanged.
    loadSettings.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
      @Override
      public void handle(WorkerStateEvent event) {
        IUserSettings value = loadSettings.getValue();
        if(value != null) {
          log.debug("Setting user settings in event handler {}", event);
          userSettings.setUserSettings(value);
        }
      }      
    });    
    
    // The progress dialog and both handlers are attached before the thread starts, so no state
    // change of the task goes unobserved.
    Dialogs.create()
      .owner(stage)
      .title("Loading Session")
      .masthead("Please wait...")
      .message("Loading session from file " + sessionFile.getName())
      .showWorkerProgress(loadSettings);

    Thread t = new Thread(null, loadSettings, "Pip-Session-Loader");
    t.setDaemon(true);
    t.start();    
  }
  
  private void displayStatus(String s) {
    // The notification bar is shown and hidden again after 3000 ms by its own pause. The status
    // text updates whether or not the notification pane exists.
    if(notificationPane != null) {
      notificationPane.setText(s);
      notificationPane.show();
      
      PauseTransition pause = new PauseTransition(Duration.millis(3000));
      pause.setOnFinished(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          log.debug("Finished");
          notificationPane.hide();
        }
      });
      pause.play();
    }
    
    fadeInText(statusText, s);
  }
  
  /**
   * Does nothing when the Text node is absent. Otherwise it replaces the text and plays two 500 ms
   * opacity transitions on the node: one from 1.0 to 0.0 and one from 0.0 to 1.0.
   */
  private void fadeInText(Text text, String s) {
    if(text == null)
      return;
    FadeTransition ft = new FadeTransition(Duration.millis(500), text);
    ft.setFromValue(1.0);
    ft.setToValue(0.0);
    ft.setCycleCount(1);
    ft.setAutoReverse(false);
    ft.play();
    
    text.setText(s);
    ft = new FadeTransition(Duration.millis(500), text);
    ft.setFromValue(0.0);
    ft.setToValue(1.0);
    ft.setCycleCount(1);
    ft.setAutoReverse(false);
    ft.play();
  }

  @FXML
  protected void doSaveSession(ActionEvent event) {
    Stage stage = (Stage)mainPane.getScene().getWindow();
    FileChooser fileChooser = PipGuiUtils.buildFileChooser("Save Pip Session", 
        PipGuiUtils.PIP_EXTENSIONS);
    File sessionFile = fileChooser.showSaveDialog(stage);
    
    // A null file means the user cancelled the chooser, and nothing is saved.
    if(sessionFile != null) {
      try {
        userSettings.save(sessionFile);
        displayStatus("Context saved to " + sessionFile.getName());
      } catch (IOException e) {
        log.error("Unable to save user settings due to {}", e.getMessage());
        Dialogs.create()
          .owner(stage)
          .title("Error")
          .masthead("Unable to save user settings file " + sessionFile.getName())
          .showException(e);
      }
    }
  }

  @FXML
  protected void doCloseSelected(Event event) {
    log.debug("Closing application.");
    // Subscribers hear PipClosing before the system settings are saved and the process ends.
    eventBus.post(new PipClosing());
    
    log.debug("Saving system settings to file {}", systemSettings.getSystemFile());
    try {
      systemSettings.save();
    } catch (IOException e) {
      log.error("Unable to save system settings", e);
      Dialogs.create()
        .masthead("Unable to save system settings.")
        .message("Unable to save the system settings to file " + systemSettings.getSystemFile() +
            " due to error " + e.getMessage())
        .showException(e);
    }
    
    // The exit happens even when saving failed, after the error dialog closes.
    System.exit(0);
  }

  @FXML
  public void initialize() {
    initListView();

    bindUiControls();
    
    this.injector.injectMembers(analyzerControl);
    this.injector.injectMembers(workerControl);

    log.debug("Done initializing {}", getClass().getName());
  }

  private void initListView() {
    log.debug("Binding user settings {}", userSettings);
    // Keeps the list view's items and the settings' slide list as the same content in both
    // directions. The list view starts with the settings' slides.
    Bindings.bindContentBidirectional(slidesListView.getItems(),
        userSettings.slideListProperty());
    slidesListView.setCellFactory(new Callback<ListView<Slide>, ListCell<Slide>>() {
      @Override
      public ListCell<Slide> call(ListView<Slide> param) {
        return new SlideCell(stage, param, 400, 50);
      }
    });

    slidesListView.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<Slide>() {
          @Override
          public void changed(ObservableValue<? extends Slide> observable,
              Slide oldValue, Slide newValue) {
            // The cast expects every slide in the list to be a SlideFX. A cleared selection passes
            // null to the preview.
            previewSlide.setSlide((SlideFX)newValue);
          }
        });
    
    slidesListView.getItems().addListener(new ListChangeListener<Slide>(){

      @Override
      public void onChanged(
          javafx.collections.ListChangeListener.Change<? extends Slide> c) {
        // Recounts the whole list for each change step. For 3 slides the title becomes "3 slides
        // in pipeline."; for 1 it becomes "1 slide in pipeline."; for 0 it turns red, reads
        // "Select Slides" and the preview is cleared.
        while(c.next()) {
          int slideCount = slidesListView.getItems().size();
          String addS = (slideCount > 1) ? "s " : " ";
          if(slideCount == 0) {
            slidePane.setText("Select Slides");
            slidePane.setTextFill(Color.RED);
            previewSlide.setSlide(null);
          } else {
            slidePane.setText(slideCount + " slide" + addS + "in pipeline.");
            slidePane.setTextFill(Color.BLACK);
          }
        }        
      }      
    });
  }

  private void bindUiControls() {
    // With bindBidirectional, the settings property takes the control's current value when the
    // binding is made, then both stay in sync.
    userSettings.analyzerProperty()
        .bindBidirectional(analyzerControl.analyzerProperty());

    userSettings.workerDescriptorProperty().bindBidirectional(
        workerControl.descriptorProperty());
    userSettings.workerConfigProperty.bindBidirectional(
        workerControl.workerConfigProperty());
    
    // Binds the output path text field to the settings in both directions, so typing in the field
    // and choosing a file with doSelectOutputfile update the same value.
    userSettings.outputFilenameProperty.bindBidirectional(outputFilename.textProperty());
    outputFilename.textProperty().bindBidirectional(userSettings.outputFilenameProperty());
  }

  /**
   * Owner for the dialogs and file choosers opened from this controller; until set, they open
   * without an owner.
   */
  public void setStage(Stage stage) {
    this.stage = stage;
  }

  public Parent getRoot() {
    return root;
  }
}
