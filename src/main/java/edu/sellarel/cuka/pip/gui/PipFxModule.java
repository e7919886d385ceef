package edu.sellarel.cuka.pip.gui;

import com.google.inject.AbstractModule;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.SettingsModule;
import edu.sellarel.cuka.pip.annotation.SystemSettingFile;
import edu.sellarel.cuka.pip.gui.control.SelectTypeModule;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root module of the Pip GUI: the settings, with the system settings file in the user's home
 * directory, the type selection dialogs, and the user settings the GUI edits.
 */
public class PipFxModule extends AbstractModule {
	private static final Logger log = LoggerFactory.getLogger(PipFxModule.class);

	public static final String SYSTEM_SETTINGS_FILE = ".pip-system-settings";

	@Override
	protected void configure() {
		// One file per user, in the home directory.
		File systemFile = new File(System.getProperty("user.home"), SYSTEM_SETTINGS_FILE);
		log.debug("Using system settings file {}", systemFile);
		bind(File.class).annotatedWith(SystemSettingFile.class).toInstance(systemFile);
		// The same file is bound above and given to the settings module.
		install(new SettingsModule(systemFile));
		install(new SelectTypeModule());
		// The GUI edits the JavaFX-backed settings.
		bind(IUserSettings.class).to(UserSettingsFx.class);
	}
}
