/*
 * Shows the results of one pipeline runtime as a pagination control with one page per layer, each
 * page holding that layer's final image. The control loads its own layout from FXML, acting as
 * root and controller, and its injected services are filled in afterwards by the owner's injector,
 * so setPipRuntime may only be called after injection. setPipRuntime builds the per-layer list of
 * final images, then a Pagination whose page factory turns a page index into a heading, the image
 * inside a shared magnifier, a save button and, in debug mode, a button that builds debug images
 * on a background thread. The same layer data also feeds the annotation export in
 * doSaveAnnotation.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.gui.PipGuiUtils;
import edu.sellarel.cuka.pip.gui.event.UiStatusEvent;
import edu.sellarel.cuka.pip.image.ImageDataProducer;
import edu.sellarel.cuka.pip.image.LayerImageData;
import edu.sellarel.cuka.pip.image.SequenceImageData;
import edu.sellarel.cuka.pip.metric.MetricProducer;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.svs.AnnotationFileBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.xml.bind.JAXBException;

import jfxtras.labs.scene.control.Magnifier;
import jfxtras.scene.layout.HBox;

import org.controlsfx.dialog.Dialog;
import org.controlsfx.dialog.Dialogs;
import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.tools.Borders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple pagination view for viewing the result of one image/runtime
 * 
 */
public class ViewAResultControl extends VBox
    {

    private static final Logger log = LoggerFactory.getLogger(ViewAResultControl.class);

    @Inject
    ImageDataProducer imageAndData;

    @Inject
    MetricProducer metrics;

    @Inject
    IUserSettings userSettings;

    @Inject
    EventBus eventBus;

    @FXML
    Text slideFilename;

    @FXML
    Text slideAnnotationFilename;

    @FXML
    VBox paginationBox;

    @FXML
    Label executionTimeLabel;

    @FXML
    Text executionTime;

    /**
     * One magnifier and one toggle button serve all pages; each page build moves them into that
     * page, since a JavaFX node has only one parent at a time.
     */
    Magnifier magnifier;

    Button toggleMag;

    /**
     * Filled by initializePagination and read by index in displayImage, so page i shows entry i.
     */
    List<FinalFxImageData> finalFxImages = new ArrayList<FinalFxImageData>();

    /**
     * Layer data of the current runtime, set by setPipRuntime; used to find a layer's debug
     * sequences and to write the annotation file.
     */
    Collection<LayerImageData> imageDataCollection;

    public ViewAResultControl()
        {
        // Starts inactive; only the toggle button turns it on. Scroll resizing and scaling let the
        // mouse wheel change its size and zoom.
        this.magnifier = new Magnifier();
        this.magnifier.setRadius(100.0);
        this.magnifier.setActive(false);
        this.magnifier.setResizableOnScroll(true);
        this.magnifier.setScalableOnScroll(true);
        this.magnifier.setPrefWidth(300);
        this.magnifier.setPrefHeight(300);

        // Created before the FXML load because initialize, which runs during load(), attaches its
        // handler and tooltip.
        toggleMag = new Button();
        toggleMag.setGraphic(Glyph.create("FontAwesome|SEARCH"));

        String fxmlFile = "/fxml/control/View-a-result.fxml";
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(fxmlFile));
        // With this object as root and controller, load() fills the @FXML fields and then calls
        // initialize.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try
            {
            fxmlLoader.load();
            }
        catch (IOException exception)
            {
            log.error("Unable to load fxml file " + fxmlFile, exception);
            // A layout that cannot be loaded leaves the control unusable, so the failure is
            // rethrown unchecked from the constructor.
            throw new RuntimeException(exception);
            }
        }

    public void setPipRuntime(PipRuntime runtime)
        {
        imageDataCollection = imageAndData.consolidateImageDataFor(runtime);

        // Removes the previous runtime's pagination so only one is shown at a time.
        this.paginationBox.getChildren().clear();
        this.slideFilename.setText(runtime.getSlide().getFileName());
        this.slideAnnotationFilename.setText(runtime.getSlide().getRoiFileName());
        Pagination pagination = initializePagination(runtime);
        this.paginationBox.getChildren().add(pagination);
        // Label and value are shown only when pipeline timing is enabled; otherwise any earlier
        // time text stays, hidden.
        this.executionTimeLabel.setVisible(this.userSettings.isTimePipelineExecution());
        this.executionTime.setVisible(this.userSettings.isTimePipelineExecution());
        if (this.userSettings.isTimePipelineExecution())
            {
            Stopwatch elapseTimeForRuntime = this.metrics.getElapseTimeForRuntime(runtime);
            // Whole seconds, truncated: 95.7 seconds elapsed gives the text "95 seconds".
            String time = Long.toString(elapseTimeForRuntime.elapsed(TimeUnit.SECONDS)) + " " + TimeUnit.SECONDS.toString().toLowerCase();
            log.debug("Setting execution time text to {}", time);
            this.executionTime.setText(time);
            }
        // Undoes the setVisible(false) from initialize.
        this.setVisible(true);
        }

    /**
     * The page count must equal the list size so the page factory is only asked for indexes 0 to
     * size-1; with an empty list the pagination still keeps one page, which displayImage leaves
     * empty.
     */
    private Pagination initializePagination(PipRuntime runtime)
        {
        // Cleared first because the page factory reads this list, and a new runtime replaces all
        // of its pages.
        this.finalFxImages.clear();
        // addAll walks the lazy transformed view once, so the image conversion runs here, once per
        // layer, and the results are kept as a plain list.
        this.finalFxImages.addAll(buildFinalImagesFor(runtime));
        Pagination pagination = buildPagination();
        pagination.pageCountProperty().setValue(this.finalFxImages.size());
        return pagination;
        }

    /**
     * Produces one entry per layer. A layer without a final sequence gets an entry with no image,
     * and a warning is logged.
     */
    private Collection<FinalFxImageData> buildFinalImagesFor(PipRuntime runtime)
        {
        // Fetched again here; this local collection, not the field, is what feeds the page list.
        Collection<LayerImageData> imageDataCollection = this.imageAndData.consolidateImageDataFor(runtime);

        Function<LayerImageData, FinalFxImageData> transformToFxImage = new Function<LayerImageData, FinalFxImageData>()
            {
                @Override
                public FinalFxImageData apply(LayerImageData images)
                    {
                    FinalFxImageData finalImage = null;
                    SequenceImageData sequence = images.getFinalSequence();
                    // A missing final sequence and a sequence without an image both give an entry
                    // with the layer's id and name but null images.
                    if (sequence == null)
                        {
                        log.warn("No final sequence id encountered. Check that the worker sends a FinalImageEvent!");
                        finalImage = new FinalFxImageData(images.getLayer().getId(), images.getLayer().getName(), LayerImageData.FINAL_SEQUENCE, null, null, null);
                        }
                    else
                        {
                        if (sequence.getImage() == null)
                            {
                            finalImage = new FinalFxImageData(images.getLayer().getId(), images.getLayer().getName(), LayerImageData.FINAL_SEQUENCE, null, null, null);
                            }
                        else
                            {
                            // Target sized to the pagination box's current width and height,
                            // truncated to int.
                            WritableImage writableImage = new WritableImage((int) ViewAResultControl.this.paginationBox.getWidth(), (int) ViewAResultControl.this.paginationBox.getHeight());
                            final javafx.scene.image.Image image = SwingFXUtils.toFXImage(sequence.getImage(), writableImage);
                            // Keeps both the AWT image, which the save button writes, and the FX
                            // image, which the page displays.
                            finalImage = new FinalFxImageData(images.getLayer().getId(), images.getLayer().getName(), LayerImageData.FINAL_SEQUENCE, null, sequence.getImage(), image);
                            }
                        }
                    return finalImage;
                    }
            };

        return Collections2.transform(imageDataCollection, transformToFxImage);
        }

    @FXML
    public void initialize()
        {
        // Hidden until setPipRuntime supplies something to show.
        setVisible(false);

        // Each click flips the magnifier and posts a status message on the event bus describing
        // the new state.
        toggleMag.addEventHandler(MouseEvent.MOUSE_CLICKED, event ->
            {
                this.magnifier.setActive(!this.magnifier.isActive());
                log.debug("Toggled magnifier to {}", this.magnifier.isActive());
                if (this.magnifier.isActive())
                    {
                    this.eventBus.post(new UiStatusEvent("Magnifier enabled.  Use CTRL-Wheelmouse to increase/decrease zoom.  Use ALT-Wheelmouse to increase/decrease magnifier size."));
                    }
                else
                    {
                    this.eventBus.post(new UiStatusEvent("Magnified disabled."));
                    }
            });
        toggleMag.setTooltip(new Tooltip("Click to toggle image magnifying glass"));
        log.debug("Done initializing {}", this.getClass().getName());
        }

    /**
     * The caller sets the page count; the factory builds each page's node on request from its
     * index.
     */
    private Pagination buildPagination()
        {
        Pagination p = new Pagination();
        p.setPageFactory(new Callback<Integer, Node>()
            {

                @Override
                public Node call(Integer pageIndex)
                    {
                    return ViewAResultControl.this.displayImage(pageIndex);
                    }
            });
        return p;
        }

    private VBox displayImage(int pageIndex)
        {
        // An index past the list yields null, which Pagination treats as a page that does not
        // exist.
        if (pageIndex >= this.finalFxImages.size())
            {
            return null;
            }
        FinalFxImageData finalImageData = this.finalFxImages.get(pageIndex);
        VBox box = new VBox(4);
        box.setAlignment(Pos.TOP_CENTER);

        Node heading = buildPaginationHeading(finalImageData);
        Node images = buildPaginationImage(finalImageData);
        box.getChildren().addAll(heading, images);
        // The debug button appears only in debug mode and only when getDebugButtonFor finds a
        // single matching layer with non-final sequences.
        if (this.userSettings.isDebug())
            {
            Button viewDebugImagesButton = getDebugButtonFor(finalImageData);
            if (viewDebugImagesButton != null)
                {
                box.getChildren().add(viewDebugImagesButton);
                }
            }

        return box;
        }

    private Node buildPaginationImage(FinalFxImageData finalImageData)
        {
        VBox imgBox = new VBox();
        // The border wraps imgBox itself, so children added below still appear inside it.
        Node wrappedImageBox = Borders.wrap(imgBox).etchedBorder().buildAll();

        imgBox.setAlignment(Pos.CENTER);
        Button saveButton = null;
        // With overlays turned off the page shows a text placeholder and gets neither the
        // magnifier nor a save button.
        if (this.userSettings.isNoImageOverlays())
            {
            Label label = new Label("No Image Available");
            imgBox.getChildren().add(label);
            }
        else
            {
            ImageView iv = new ImageView(finalImageData.getImage());
            // The view is scaled to fit 250 by 250, and the magnifier enlarges this scaled view.
            iv.setFitWidth(250);
            iv.setFitHeight(250);

            // Setting the content and adding the shared magnifier here takes it away from the
            // previously built page, so only the current page holds it.
            this.magnifier.setContent(iv);
            imgBox.getChildren().add(this.magnifier);

            saveButton = buildSaveImageButton(finalImageData);
            }

        if (saveButton != null)
            {
            imgBox.getChildren().add(saveButton);
            }
        return wrappedImageBox;

        }

    private Node buildPaginationHeading(FinalFxImageData finalImageData)
        {
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER);
        hbox.setPrefHeight(Region.USE_COMPUTED_SIZE);
        hbox.setPrefWidth(Region.USE_COMPUTED_SIZE);
        hbox.setSpacing(8);

        // For a layer named Nuclei with id 3 the heading reads "Nuclei (3)".
        Label heading = new Label(finalImageData.getLayerName() + " (" + finalImageData.getLayerId() + ")");
        hbox.getChildren().add(heading);
        if (!this.userSettings.isNoImageOverlays())
            {
            // The shared toggle button moves into this heading, alongside the magnifier placed in
            // the image area.
            hbox.getChildren().add(this.toggleMag);
            }

        return hbox;
        }

    private Button getDebugButtonFor(FinalFxImageData finalImageData)
        {
        Button b = null;

        // Matches this page's layer id against the runtime's layer data held in the field.
        Collection<LayerImageData> filteredLayer = Collections2.filter(this.imageDataCollection, new Predicate<LayerImageData>()
            {
                @Override
                public boolean apply(LayerImageData input)
                    {
                    return input.getLayer().getId().equals(finalImageData.getLayerId());
                    }
            });

        if (filteredLayer == null)
            {
            log.debug("No layers with id {} which seems a little odd...so not returning a button", finalImageData.getLayerId());
            return b;
            }
        // Zero matches or a duplicated id both yield no button, since no single layer can be
        // chosen.
        if (filteredLayer.size() != 1)
            {
            log.debug("There are {} layers with id {} so I am not creating the button.", filteredLayer.size(), finalImageData.getLayerId());
            return b;
            }

        LayerImageData layerImage = filteredLayer.iterator().next();
        Collection<SequenceImageData> nonFinalSequences = layerImage.getNonFinalSequences();
        // A layer with only its final sequence has nothing to debug, so null is returned and
        // displayImage adds no button.
        if (nonFinalSequences.size() > 0)
            {
            b = new Button("Show Debug Images");
            b.setOnAction(new HandleDebugButtonPressed(layerImage));
            }

        return b;
        }

    private Button buildSaveImageButton(final FinalFxImageData imageData)
        {
        Button saveButton = new Button("Save as PNG");
        saveButton.setOnAction(new EventHandler<ActionEvent>()
            {

                @Override
                public void handle(ActionEvent event)
                    {
                    Node source = (Node) event.getSource();
                    // The window of the clicked button's scene serves as the owner Stage for the
                    // save dialog.
                    Stage stage = (Stage) source.getScene().getWindow();
                    // Writes the AWT image kept from the sequence, not the FX copy shown on the
                    // page.
                    PipGuiUtils.savePngImage(stage, imageData.getRawImage());
                    }
            });
        return saveButton;
        }

    /**
     * Passes the current runtime's layer data and the chosen file to AnnotationFileBuilder, asking
     * for the final sequence; cancelling the chooser does nothing.
     */
    @FXML
    public void doSaveAnnotation(ActionEvent event)
        {
        log.debug("Saving annoAtation");
        FileChooser fc = PipGuiUtils.buildFileChooser("Select XML file", PipGuiUtils.XML_EXTENSIONS, PipGuiUtils.ALL_EXTENSIONS);
        File f = fc.showSaveDialog(PipGuiUtils.getStageFromEvent(event));
        if (f != null)
            {
            AnnotationFileBuilder builder = new AnnotationFileBuilder(this.imageDataCollection, f);
            try
                {
                builder.buildAnnotationForSequence(LayerImageData.FINAL_SEQUENCE);
                }
            catch (IOException | JAXBException e)
                {
                // Write or marshalling failures are logged and shown in an exception dialog;
                // nothing is rethrown.
                log.error("Unable to save annotation file due to error {}", e);
                Dialogs.create().masthead("Error saving file").message("Unable to save to file " + f.getName() + " due to error " + e.getMessage())
                        .showException(e);
                }
            }

        }

    /**
     * Builds one layer's debug images off the FX thread and, once they are done, shows them in a
     * dialog.
     */
    private class HandleDebugButtonPressed implements EventHandler<ActionEvent>
        {

        private LayerImageData layerImage;

        public HandleDebugButtonPressed(LayerImageData layerImage)
            {
            this.layerImage = layerImage;
            }

        @Override
        public void handle(ActionEvent actionEvent)
            {
            final Stage eventStage = PipGuiUtils.getStageFromEvent(actionEvent);

            // Created first so that its pagination's preferred size can size the images the task
            // builds.
            final ViewDebugImagesDialog ctl = new ViewDebugImagesDialog(this.layerImage);

            // Build worker for displaying image
            final BuildDebugImageTask task = new BuildDebugImageTask(this.layerImage, ctl.getPagination().getPrefWidth(), ctl.getPagination().getPrefHeight());

            // When complete set the view debug control pagination to the result
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>()
                {

                    @Override
                    public void handle(WorkerStateEvent event)
                        {
                        log.debug("Displaying debug images in a dialog");
                        Platform.runLater(new Runnable()
                            {

                                @Override
                                public void run()
                                    {
                                    try
                                        {
                                        // task.get() does not block here because the task has
                                        // already succeeded.
                                        ctl.setDebugImages(task.get());
                                        Dialog dlg = new Dialog(null, "Debug Images");
                                        dlg.setContent(ctl);
                                        dlg.show();
                                        ctl.dispose();
                                        }
                                    catch (InterruptedException | ExecutionException e)
                                        {
                                        log.error("Unable to display debug images: {}", e);
                                        Dialogs.create().owner(eventStage).masthead("Error displaying debug images").message("Unable to display the debug image due to error " + e.getMessage()).showException(e);
                                        }
                                    }
                            });
                        }
                });

            // The progress dialog is bound to the task before the thread starts, so it follows the
            // task from its first update.
            Dialogs.create().owner(eventStage).title("Building debug images").showWorkerProgress(task);

            Thread t = new Thread(task);
            // Daemon so an unfinished build does not keep the JVM running after the application
            // exits.
            t.setDaemon(true);
            log.debug("Building debug images in separate thread.");
            t.start();

            }

        }

    }
