package edu.sellarel.cuka.pip;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives a new UserSettings when no file is set, else the settings read from the file with Java
 * serialization. Classes are resolved through the pipeline class loader, so workers and analyzers
 * from plug-in JARs load too.
 */
public class UserSettingsProvider implements IUserSettingsProvider {
	private static final Logger log = LoggerFactory.getLogger(UserSettingsProvider.class);

	private final SystemSettings systemSettings;
	private File file;

	@Inject
	public UserSettingsProvider(SystemSettings systemSettings) {
		this.systemSettings = systemSettings;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public UserSettings get() throws IOException, ClassNotFoundException {
		// With no file set, each call gives fresh default settings; with a file, each call reads
		// it again.
		if (file == null) {
			return new UserSettings();
		}
		log.debug("Reading user settings from {}", file);
		// The pipeline class loader is tried first, so classes from plug-in JARs resolve.
		final ClassLoader loader = systemSettings.getPipClassloader();
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					// False: resolving a class does not run its static initializers.
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// Falls back to the stream's default resolution for classes the pipeline
					// loader can not find.
					return super.resolveClass(desc);
				}
			}
		}) {
			// The file must hold a UserSettings as its top object, else ClassCastException.
			return (UserSettings) ois.readObject();
		}
	}
}
