/*
 * Lists the runtimes of a pipeline run and shows the selected one in a nested ViewAResultControl.
 * The layout comes from FXML with this object as root and controller. FXML, not Guice, creates the
 * nested control, so its services are injected through this control's injector in injectControls
 * and again in setRuntimes; this has to happen before a selection reaches setPipRuntime. The
 * no-results pane shows until setRuntimes switches to the view pane.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.Inject;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import java.io.IOException;
import java.util.Collection;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewResultsControl extends VBox
    {

    private static final Logger log = LoggerFactory.getLogger(ViewResultsControl.class);

    @FXML
    Pane viewPane;

    @FXML
    Pane noResultsPane;

    @FXML
    ListView<PipRuntime> runtimeList;

    @FXML
    ViewAResultControl viewAResult;

    @Inject
    Injector injector;

    @Inject
    IUserSettings userSettings;

    ObservableList<PipRuntime> runtimes = FXCollections.observableArrayList();

    public ViewResultsControl()
        {
        String fxmlFile = "/fxml/control/View-results.fxml";
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(fxmlFile));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try
            {
            fxmlLoader.load();
            }
        catch (IOException exception)
            {
            log.error("Unable to load FXML " + fxmlFile, exception);
            throw new RuntimeException(exception);
            }
        }

    public void injectControls()
        {
        this.injector.injectMembers(this.viewAResult);
        }

    public void setRuntimes(Collection<PipRuntime> runtimes)
        {
        // Clearing the items drops the selection; the listener ignores the resulting null.
        this.runtimeList.getItems().clear();
        log.debug("Adding runtimes to View Results Control {}", runtimes);
        this.runtimeList.getItems().addAll(runtimes);
        // Injected on every call so the nested control has its services before any selection.
        this.injector.injectMembers(this.viewAResult);
        displayImages();
        }

    void displayImages()
        {
        this.noResultsPane.setVisible(false);
        setAllVisible(this.noResultsPane, false);
        this.viewPane.setVisible(true);
        setAllVisible(this.viewPane, true);

        }

    /**
     * Sets visibility on the node and recursively on every descendant reached through Pane
     * children; children of other node types are left unchanged.
     */
    protected void setAllVisible(Node p, boolean b)
        {
        p.setVisible(b);
        if (p instanceof Pane)
            {
            for (Node n : ((Pane) p).getChildren())
                {
                setAllVisible(n, b);
                }
            }
        }

    @FXML
    public void initialize()
        {
        // The no-results pane shows until setRuntimes switches panes.
        setAllVisible(this.viewPane, false);
        setAllVisible(this.noResultsPane, true);

        this.runtimeList.setCellFactory(new Callback<ListView<PipRuntime>, ListCell<PipRuntime>>()
            {

                @Override
                public ListCell<PipRuntime> call(ListView<PipRuntime> param)
                    {
                    log.debug("Rendering runtime cell");
                    // Each cell is a new PipRuntimeCell built with the arguments 100 and 100.
                    return new PipRuntimeCell(100, 100);
                    }
            });

        this.runtimeList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<PipRuntime>()
            {

                @Override
                public void changed(ObservableValue<? extends PipRuntime> observable, PipRuntime oldValue, PipRuntime newValue)
                    {
                    // Null selections, such as after the list is cleared, are ignored, so the last
                    // shown result stays on screen.
                    if (newValue != null)
                        {
                        ViewResultsControl.this.viewAResult.setPipRuntime(newValue);
                        }
                    }
            });

        log.debug("Done initializing the ViewResultsControl");
        }

    }
