/*
 * Holds each user setting in a JavaFX property, or an observable list for slides, so the GUI can
 * bind to values and watch them change, and serves them through the IUserSettings getters and
 * setters. The constructor creates every property, then fills them through setUserSettings from
 * the settings the injected UserSettingsProvider supplies. save goes the other way, copying each
 * property into a UserSettings from the provider and writing it to a file. loadSettingsFrom reads
 * settings from a file through the same provider and converts their slides to SlideFX, but leaves
 * this object's properties as they were. Both save and loadSettingsFrom change the provider's
 * file, and it stays changed after they return.
 */
package edu.sellarel.cuka.pip.gui;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.UserSettings;
import edu.sellarel.cuka.pip.UserSettingsProvider;
import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads/stores a user settings instance. For every
 * public member of UserSettings (including ones in a parent classes)
 * will be included in this class. If you change the interface, be sure
 * to change the implementation.
 * Also, make certain to initialized the property. You should use any
 * of the property objects to see if this object has changed.
 */
@Singleton
public class UserSettingsFx implements IUserSettings {
    private static final Logger log = LoggerFactory.getLogger(UserSettingsFx.class);

    /**
     * Each field is the only store of its setting; the plain getters and setters below just read
     * and write it, so every set fires the property's change listeners and a bound property is
     * reflected by its getter.
     */
    ObjectProperty<IResultsAnalyzer> analyzerProperty;
    ObjectProperty<IWorkerConfig> workerConfigProperty;
    ObjectProperty<IWorkerDescriptor> workerDescriptorProperty;
    /**
     * An ObservableList rather than a property: getSlides hands out this same list and setSlides
     * changes its contents in place, so bindings to this instance stay attached.
     */
    ObservableList<Slide> slideListProperty;
    StringProperty outputFilenameProperty;
    IntegerProperty tileWidthProperty;
    IntegerProperty tileHeightProperty;
    ObjectProperty<UserSettings.ThreadingModel> threadingModelProperty;
    IntegerProperty maxThreadsProperty;
    IntegerProperty timeoutProperty;

    BooleanProperty isDebugProperty;
    BooleanProperty isTimePipelineExecutionProperty;
    BooleanProperty isOpenResultsOnFinishProperty;
    BooleanProperty isNoImageOverlaysProperty;

    /**
     * Shared by the constructor, save and loadSettingsFrom; the last two set its file before
     * calling get.
     */
    private UserSettingsProvider userSettingsProvider;

    @Inject
    public UserSettingsFx(UserSettingsProvider userSettingsProvider)
            throws Exception {
        this.userSettingsProvider = userSettingsProvider;
        // Every property must exist before setUserSettings runs below, since its setters call set
        // on these fields and would throw NullPointerException on a null one.
        tileWidthProperty = new SimpleIntegerProperty();
        tileHeightProperty = new SimpleIntegerProperty();
        maxThreadsProperty = new SimpleIntegerProperty();
        timeoutProperty = new SimpleIntegerProperty();

        outputFilenameProperty = new SimpleStringProperty();
        workerDescriptorProperty = new SimpleObjectProperty<>();
        analyzerProperty = new SimpleObjectProperty<>();
        workerConfigProperty = new SimpleObjectProperty<>();
        threadingModelProperty = new SimpleObjectProperty<>();
        isDebugProperty = new SimpleBooleanProperty();
        isTimePipelineExecutionProperty = new SimpleBooleanProperty();
        isOpenResultsOnFinishProperty = new SimpleBooleanProperty();
        isNoImageOverlaysProperty = new SimpleBooleanProperty();

        slideListProperty = FXCollections.observableArrayList();
        // Initial values come from the provider's get with whatever file it holds at construction,
        // before save or loadSettingsFrom have changed it.
        setUserSettings(userSettingsProvider.get());
        log.debug("Finished building the user Settings FX object");
    }

    /**
     * Loads settings from disk and converts any slides into
     * SlideFX
     */
    public UserSettings loadSettingsFrom(@NonNull File f) throws Exception {
        log.debug("Loading UserSettingsFX from file {}", f);

        // The provider keeps f after this method returns, until a later setFile, such as the one
        // in save, replaces it.
        userSettingsProvider.setFile(f);
        UserSettings us = userSettingsProvider.get();
        List<SlideFX> slideFXes = new ArrayList<>();
        for (Slide slide : us.getSlides()) {
            // Slides that are already SlideFX are reused as they are; any other slide is wrapped
            // in a new SlideFX.
            SlideFX slideFX = (slide instanceof SlideFX) ? (SlideFX) slide : new SlideFX(slide);
            // The image is built only when missing, so a reused SlideFX that already has a
            // thumbnail is not rebuilt.
            if (slideFX.getFXThumbnail() == null) {
                slideFX.buildFXImage();
            }
            slideFXes.add(slideFX);
        }
        // replace the list
        us.getSlides().clear();
        us.getSlides().addAll(slideFXes);
        // The loaded settings are not copied into this object's properties; to show them, a caller
        // passes the result to setUserSettings.
        return us;
    }

    public int getTileWidth() {
        return tileWidthProperty.get();
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidthProperty.set(tileWidth);
    }

    public int getTileHeight() {
        return tileHeightProperty.get();
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeightProperty.set(tileHeight);
    }

    public int getMaxThreads() {
        return maxThreadsProperty.get();
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreadsProperty.set(maxThreads);
    }

    public int getTimeout() {
        return timeoutProperty.get();
    }

    public void setTimeout(int timeout) {
        this.timeoutProperty.set(timeout);
    }

    public boolean isTimePipelineExecution() {
        return isTimePipelineExecutionProperty.get();
    }

    public void setTimePipelineExecution(boolean timePipelineExecution) {
        isTimePipelineExecutionProperty.set(timePipelineExecution);
    }

    public UserSettings.ThreadingModel getThreadingModel() {
        return threadingModelProperty.get();
    }

    public void setThreadingModel(UserSettings.ThreadingModel threadingModel) {
        this.threadingModelProperty.set(threadingModel);
    }

    public String getOutputFile() {
        return outputFilenameProperty.get();
    }

    public void setOutputFile(String outputFile) {
        this.outputFilenameProperty.set(outputFile);
    }

    /**
     * Returns the live observable list, not a copy, so a caller adding or removing slides changes
     * this object's state and notifies its listeners.
     */
    public List<Slide> getSlides() {
        return this.slideListProperty;
    }

    /**
     * Listeners see a clear and then an addition. Passing this object's own list, as in
     * setSlides(getSlides()), empties it first and then adds nothing, leaving no slides.
     */
    public void setSlides(List<Slide> newList) {
        this.slideListProperty.clear();
        this.slideListProperty.addAll(newList);
    }

    public IWorkerConfig getWorkerConfig() {
        return this.workerConfigProperty.get();
    }

    public void setWorkerConfig(IWorkerConfig workerConfig) {
        this.workerConfigProperty.set(workerConfig);
    }

    public IResultsAnalyzer getAnalyzerInstance() {
        return this.analyzerProperty.get();
    }

    public void setAnalyzerInstance(IResultsAnalyzer analyzerInstance) {
        this.analyzerProperty.set(analyzerInstance);
    }

    public IWorkerDescriptor getWorkerDescriptor() {
        return this.workerDescriptorProperty.get();
    }

    public void setWorkerDescriptor(IWorkerDescriptor descriptor) {
        this.workerDescriptorProperty.set(descriptor);
    }

    public boolean isOpenResultsOnFinish() {
        return this.isOpenResultsOnFinishProperty.get();
    }

    public void setOpenResultsOnFinish(boolean b) {
        this.isOpenResultsOnFinishProperty.set(b);
    }

    public boolean isDebug() {
        return this.isDebugProperty.get();
    }

    public void setDebug(boolean b) {
        this.isDebugProperty.set(b);
    }


    public boolean isNoImageOverlays() {
        return this.isNoImageOverlaysProperty.get();
    }

    public void setNoImageOverlays(boolean b) {
        this.isNoImageOverlaysProperty.set(b);
    }



    /**
     * These accessors return the property objects themselves, so GUI controls can bind to them
     * directly instead of calling the getters.
     */
    public BooleanProperty isOpenResultsOnFinishProperty() {
        return this.isOpenResultsOnFinishProperty;
    }

    public ObjectProperty<IResultsAnalyzer> analyzerProperty() {
        return this.analyzerProperty;
    }

    public ObjectProperty<IWorkerConfig> workerConfigProperty() {
        return this.workerConfigProperty;
    }

    public ObjectProperty<IWorkerDescriptor> workerDescriptorProperty() {
        return this.workerDescriptorProperty;
    }

    public ObjectProperty<UserSettings.ThreadingModel> threadingModelProperty() {
        return this.threadingModelProperty;
    }

    public ObservableList<Slide> slideListProperty() {
        return this.slideListProperty;
    }

    public StringProperty outputFilenameProperty() {
        return this.outputFilenameProperty;
    }

    public IntegerProperty tileWidthProperty() {
        return this.tileWidthProperty;
    }

    public IntegerProperty tileHeightProperty() {
        return this.tileHeightProperty;
    }

    public IntegerProperty maxThreadsProperty() {
        return this.maxThreadsProperty;
    }

    public IntegerProperty timeoutProperty() {
        return this.timeoutProperty;
    }

    public BooleanProperty isTimePipelineExecutionProperty() {
        return this.isTimePipelineExecutionProperty;
    }

    public BooleanProperty isDebugProperty() {
        return this.isDebugProperty;
    }

    public BooleanProperty isNoImageOverlaysProperty() {
        return this.isNoImageOverlaysProperty;
    }


    public void save(File f)
            throws IOException {

        // we want to grab a new user settings, and set all values
        // to our own
        userSettingsProvider.setFile(null);
        // Any exception from the provider, the setters or the write is rethrown wrapped in an
        // IOException, so callers handle a single checked type.
        try {
            UserSettings us = userSettingsProvider.get();
            us.setAnalyzerInstance(getAnalyzerInstance());
            us.setWorkerConfig(getWorkerConfig());
            us.setWorkerDescriptor(getWorkerDescriptor());
            us.setThreadingModel(getThreadingModel());
            // The slides are copied into a fresh ArrayList so the saved object does not hold this
            // observable list, and later edits in the GUI do not reach it.
            List<Slide> list = new ArrayList<>();
            list.addAll(slideListProperty);
            us.setSlides(list);
            us.setOutputFile(getOutputFile());
            us.setMaxThreads(getMaxThreads());
            us.setTileHeight(getTileHeight());
            us.setTileWidth(getTileWidth());
            us.setTimeout(getTimeout());
            us.setTimePipelineExecution(isTimePipelineExecution());
            us.setOpenResultsOnFinish(isOpenResultsOnFinish());
            us.setDebug(isDebug());
            us.setNoImageOverlays(isNoImageOverlays());
            // All fourteen values are copied before this write; a setting added to IUserSettings
            // needs a line here and in setUserSettings, or its value is not carried between this
            // object and the stored settings.
            us.save(f);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Copies each of the fourteen values from us into the matching property, firing change
     * listeners for each value that differs; slides go through setSlides, so this list is refilled
     * in place rather than shared with us.
     */
    public void setUserSettings(IUserSettings us) {
        this.setAnalyzerInstance(us.getAnalyzerInstance());
        this.setWorkerConfig(us.getWorkerConfig());
        this.setWorkerDescriptor(us.getWorkerDescriptor());
        this.setOutputFile(us.getOutputFile());
        this.setThreadingModel(us.getThreadingModel());
        this.setTileWidth(us.getTileWidth());
        this.setTileHeight(us.getTileHeight());
        this.setTimeout(us.getTimeout());
        this.setMaxThreads(us.getMaxThreads());
        this.setSlides(us.getSlides());
        this.setTimePipelineExecution(us.isTimePipelineExecution());
        this.setOpenResultsOnFinish(us.isOpenResultsOnFinish());
        this.setDebug(us.isDebug());
        this.setNoImageOverlays(us.isNoImageOverlays());
    }

}
