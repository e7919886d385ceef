/*
 * Wraps the injected SystemSettings for the JavaFX GUI: the constructor loads them and copies
 * their class path entries into an observable list, and save writes the wrapped settings back.
 */
package edu.sellarel.cuka.pip.gui;

import com.google.inject.Inject;

import edu.sellarel.cuka.pip.SystemSettings;
import edu.sellarel.cuka.pip.annotation.SystemSettingFile;

import java.io.File;
import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSettingsFX  {
    private static final Logger log = LoggerFactory.getLogger(SystemSettingsFX.class);
    /**
     * Guice field injection runs after the constructor, so systemFile is still null inside it.
     */
    @Inject
    @SystemSettingFile
    private File systemFile;
    SystemSettings settings;

    private ObservableList<File> classpathFilesProperty;

    @Inject
    public SystemSettingsFX(SystemSettings injectedSettings) {
        try {
            settings = injectedSettings;
            settings.load();
        } catch (ClassNotFoundException | IOException e) {
            // settings was assigned before load was called, so a failed load still leaves an
            // object to read from.
            log.warn("No system settings found. Using blank settings (underlying exception is {})", e.getMessage());
        }
        classpathFilesProperty = FXCollections.observableArrayList();
        classpathFilesProperty.addAll(settings.getClassPathEntries());


    }

    public void save() throws IOException {
        settings.save();
    }

    public File getSystemFile(){
        return this.systemFile;
    }

}
