/*
 * Shared JavaFX helpers for the GUI: ready-made file extension filters, file and directory
 * choosers that start in the process's working directory, child lookup by id, stage lookup from an
 * event, and a PNG save dialog. Each method is static and builds or returns its result without
 * keeping state between calls.
 */
package edu.sellarel.cuka.pip.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for working with JavaFx elements.
 *
 */
public class PipGuiUtils {
  private static final Logger log = LoggerFactory.getLogger(PipGuiUtils.class);

  /**
   * Callers pass these in the order they should appear in a chooser's filter list.
   */
  public static FileChooser.ExtensionFilter PIP_EXTENSIONS = 
      new FileChooser.ExtensionFilter("Pip Session files (*.pip)", "*.pip", "*.PIP");
  public static FileChooser.ExtensionFilter ALL_EXTENSIONS = 
      new FileChooser.ExtensionFilter("All files (*.*)", "*.*");
  public static FileChooser.ExtensionFilter SVS_EXTENSIONS = 
      new FileChooser.ExtensionFilter("SVS files (*.svs)", "*.svs", "*.SVS");
  public static FileChooser.ExtensionFilter XML_EXTENSIONS = 
      new FileChooser.ExtensionFilter("SVS Annotation files (*.xml)", "*.xml", "*.XML");
  public static FileChooser.ExtensionFilter JAR_EXTENSIONS = 
      new FileChooser.ExtensionFilter("JAR files (*.jar)", "*.jar", "*.JAR");
  public static FileChooser.ExtensionFilter JPG_EXTENSIONS = 
      new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.jpg", "*.JPG", "*.jpeg");
  public static FileChooser.ExtensionFilter PNG_EXTENSIONS = 
      new FileChooser.ExtensionFilter("PNG files (*.png)", "*.png", "*.PNG");
  
  /**
   * Searches only the direct children of the pane and returns the first whose id matches; returns
   * null when none does, and children without an id are skipped.
   */
  public static Node getChildWithId(Pane parent, String id) {
    Node child = null;
    for(Node n : parent.getChildren()) {
      if(n.getId() != null && n.getId().equals(id)) {
        child = n;
        break;
      }
    }
    return child;    
  }
  
  public static FileChooser buildFileChooser(String title, FileChooser.ExtensionFilter...filters) {
    FileChooser fileChooser = new FileChooser();
    // The chooser opens in the "user.dir" directory, which is the working directory of the JVM.
    fileChooser.setInitialDirectory(new File(System.getProperty("user.dir")));
    fileChooser.setTitle(title);
    fileChooser.getExtensionFilters().addAll(filters);
    
    return fileChooser;
  }
  
  public static DirectoryChooser buildDirectoryChooser(String title) {
    DirectoryChooser dirChooser = new DirectoryChooser();
    dirChooser.setInitialDirectory(new File(System.getProperty("user.dir")));
    dirChooser.setTitle(title);
    
    return dirChooser;
  }

  public static void showNotImplementedDialog(Stage stage) {
    Dialogs.create()    
      .owner(stage)
      .title("Feature not implemented")
      .message("The selected features is not yet implemented.")
      .showInformation();
  }

  /**
   * Expects the event source to be a Node in a scene whose window is a Stage; other sources fail
   * with a ClassCastException.
   */
  public static Stage getStageFromEvent(Event event) {
    Node source = (Node)event.getSource();
    return (Stage)source.getScene().getWindow();
  }
  
  /**
   * A null image returns without showing a dialog. Otherwise the image is encoded as PNG into
   * whatever file the user picks, whatever its extension, and a write error is shown in an
   * exception dialog.
   */
  public static void savePngImage(Stage stage, BufferedImage currentImg) {
    if(currentImg == null)
      return;
    
    log.debug("Saving png image");
    FileChooser fc = buildFileChooser("Select JPG file", PNG_EXTENSIONS, 
        ALL_EXTENSIONS);
    File f = fc.showSaveDialog(stage);
    
    if(f != null) {
      try {
        ImageIO.write(currentImg, "png", f);
        log.debug("Image saved to {}", f);
      } catch (IOException e) {
        log.error("Unable to save image {}", e);
        Dialogs.create()
          .owner(stage)
          .masthead("Error saving jpg file")
          .message("Unable to save image file due to error " + e.getMessage())
          .showException(e);
      }
    }    
  }
}
