/*
 * Holds a set of directories or jar files and turns them into a URLClassLoader for loading
 * pipeline code. The set is persisted with Java serialization to settingsFile by save and read
 * back by load, which replaces only classPathEntries. Because settingsFile is transient it is
 * never written to the file, so whoever reads the object must set it again.
 */
package edu.sellarel.cuka.pip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSettings implements Serializable {
  private static final Logger log = LoggerFactory.getLogger(SystemSettings.class);
  private static final long serialVersionUID = 1L;

  /**
   * HashSet drops duplicate files, and its iteration order, and with it the order of URLs in the
   * loader, is not fixed.
   */
  Collection<File> classPathEntries = new HashSet<>();

  transient File settingsFile;

  public SystemSettings() {
  }

  public SystemSettings(File settingsFile) {
    this();
    this.settingsFile = settingsFile;
  }

  private URL[] buildUrls() {
    List<URL> urls = new ArrayList<>();
    for (File filename : classPathEntries) {
      try {
        log.debug("Adding {} to URL list", filename);
        URL url = filename.toURI().toURL();
        urls.add(url);
      } catch (IOException e) {
        // A file whose path can't be made into a URL is logged and skipped, so the returned array
        // can be shorter than classPathEntries.
        log.error("Unable to build url from file", e);
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }

  public URLClassLoader getPipClassloader() {
    URL[] urls = buildUrls();
    log.debug("Using classpath Url of: {}", urls);
    // A new loader is built on each call, with the system class loader as its parent.
    return new URLClassLoader(urls);
  }

  public void save() throws IOException {
    // settingsFile must be set first; with a null file the FileOutputStream constructor throws.
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(settingsFile))) {
      log.debug("Writing settings <{}> to file {}", this, settingsFile);
      oos.writeObject(this);
    }
  }

  public void load() throws IOException, ClassNotFoundException {
    // With no settings file this does nothing; read errors, unlike in SettingsModule.get, reach
    // the caller.
    if (settingsFile != null) {
      try (ObjectInputStream ois = openSettingsStream(settingsFile)) {
        SystemSettings settings = (SystemSettings) ois.readObject();
        log.debug("Loaded system settings <{}>", settings);
        this.classPathEntries = settings.classPathEntries;
      }
    }
  }

  private static ObjectInputStream openSettingsStream(File file) throws IOException {
    return new ObjectInputStream(new FileInputStream(file)) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!name.equals(SystemSettings.class.getName()) && !name.equals(HashSet.class.getName())
            && !name.equals(File.class.getName())) {
          throw new InvalidClassException(name, "Class not permitted in system settings");
        }
        return super.resolveClass(desc);
      }
    };
  }

  @Override
  public String toString() {
    return "SystemSettings(classPathEntries=" + this.getClassPathEntries() + ", settingsFile=" + this.settingsFile
        + ")";
  }

  public Collection<File> getClassPathEntries() {
    return this.classPathEntries;
  }
}
