package edu.sellarel.cuka.pip.gui;

import java.util.ArrayList;
import java.util.List;

import org.controlsfx.control.action.Action;
import org.controlsfx.dialog.Dialog;
import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OK action of the general settings dialog: closes the dialog when the settings hold values the
 * pipeline can run with, else says what is wrong and keeps the dialog open.
 */
public class ValidateGeneralSettingsAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(ValidateGeneralSettingsAction.class);

	private final UserSettingsFxAdapter adapter;

	public ValidateGeneralSettingsAction(UserSettingsFxAdapter adapter) {
		super("OK");
		this.adapter = adapter;
		setEventHandler(event -> {
			// The handler is only set on this action, so its events come from the dialog holding
			// it.
			Dialog dialog = (Dialog) event.getSource();
			List<String> errors = validate();
			// Only valid settings set the result and close the dialog; otherwise it stays open.
			if (errors.isEmpty()) {
				dialog.setResult(this);
				dialog.hide();
			} else {
				log.debug("General settings refused: {}", errors);
				Dialogs.create().owner(dialog.getWindow()).title("Error").masthead("Invalid settings")
						.message(String.join("\n", errors)).showError();
			}
		});
	}

	/**
	 * What is wrong with the settings; empty when they hold.
	 */
	List<String> validate() {
		// Every failed check is collected, so the user sees all problems at once.
		List<String> errors = new ArrayList<>();
		if (Integer.parseInt(adapter.getTileWidth()) < 1)
			errors.add("Tile width must be at least 1.");
		if (Integer.parseInt(adapter.getTileHeight()) < 1)
			errors.add("Tile height must be at least 1.");
		if (Integer.parseInt(adapter.getMaxThreads()) < 1)
			errors.add("The maximum number of threads must be at least 1.");
		// Zero is allowed for the timeout, unlike the other values.
		if (Integer.parseInt(adapter.getTimeout()) < 0)
			errors.add("The thread timeout can not be negative.");
		return errors;
	}
}
