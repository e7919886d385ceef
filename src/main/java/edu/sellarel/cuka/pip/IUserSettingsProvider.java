package edu.sellarel.cuka.pip;

import com.google.inject.throwingproviders.CheckedProvider;

import java.io.IOException;

/**
 * Provides user settings, reading them from disk when a file is set.
 */
public interface IUserSettingsProvider extends CheckedProvider<UserSettings> {

	/**
	 * Narrows CheckedProvider's get to the two ways reading a serialized settings file can fail.
	 */
	@Override
	UserSettings get() throws IOException, ClassNotFoundException;
}
