/*
 * Checks the validation behind the general settings dialog's OK. The defaults pass, each
 * out-of-range field adds one message, and an action whose settings hold closes the dialog with
 * itself as the result.
 */
package edu.sellarel.cuka.pip.gui;

import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import edu.sellarel.cuka.pip.UserSettings;

import java.util.List;

import javafx.event.ActionEvent;

import org.controlsfx.dialog.Dialog;
import org.junit.jupiter.api.Test;

/**
 * The general settings dialog's OK refuses values the pipeline can not run with.
 */
class ValidateGeneralSettingsActionTest {

	@Test
	void refusesTileSizesAndThreadsBelowOneAndNegativeTimeouts() {
		UserSettings settings = new UserSettings();
		UserSettingsFxAdapter adapter = new UserSettingsFxAdapter(settings);
		ValidateGeneralSettingsAction action = new ValidateGeneralSettingsAction(adapter);
		// The values of a new UserSettings pass.
		assertEquals(List.of(), action.validate());

		adapter.setTileWidth("0");
		adapter.setTileHeight("-5");
		adapter.setMaxThreads("0");
		adapter.setTimeout("-1");
		// One message for each of the four bad fields.
		assertEquals(4, action.validate().size());

		// After reset, a timeout of 0 and a tile width of 1 are the edge values that still pass.
		adapter.reset();
		adapter.setTimeout("0");
		adapter.setTileWidth("1");
		assertEquals(List.of(), action.validate());
	}

	@Test
	void okClosesTheDialogWithItselfAsResultWhenTheSettingsHold() throws Exception {
		ValidateGeneralSettingsAction action = new ValidateGeneralSettingsAction(new UserSettingsFxAdapter(new UserSettings()));
		Object result = onFx(() -> {
			Dialog dialog = new Dialog(null, "General Settings");
			dialog.getActions().add(action);
			// handle is queued to run after show has started; show returns only when the dialog is
			// closed, with the action that closed it.
			javafx.application.Platform.runLater(() -> action.handle(new ActionEvent(dialog, null)));
			return dialog.show();
		});
		assertSame(action, result);
	}
}
