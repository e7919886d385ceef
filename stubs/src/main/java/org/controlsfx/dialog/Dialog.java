/*
 * Stand-in for the Dialog class of ControlsFX 8, which later ControlsFX releases no longer hold and
 * which needs JavaFX 8. Written from Pip's callers on JavaFX's Stage: a modal window with a
 * masthead, content and action buttons, whose show() returns when the window closes.
 */
package org.controlsfx.dialog;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;

/**
 * A modal dialog window. An action button runs its action with this dialog as the event source;
 * the standard actions close the dialog with themselves as its result.
 */
public class Dialog {

	/** The standard actions. */
	public static final class Actions {
		public static final Action OK = new CloseAction("OK");
		public static final Action CANCEL = new CloseAction("Cancel");
		public static final Action YES = new CloseAction("Yes");
		public static final Action NO = new CloseAction("No");

		private Actions() {
		}
	}

	private final Stage stage = new Stage();
	private final BorderPane root = new BorderPane();
	private final ObservableList<Action> actions = FXCollections.observableArrayList();
	private Action result;

	/**
	 * @param owner the owning window, or null
	 */
	public Dialog(Object owner, String title) {
		if (owner instanceof Window)
			stage.initOwner((Window) owner);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(title);
		root.setPadding(new Insets(10));
		stage.setScene(new Scene(root));
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	/**
	 * A stage that may not be iconified gets the utility style, which has no iconify button.
	 */
	public void setIconifiable(boolean iconifiable) {
		if (!iconifiable)
			stage.initStyle(StageStyle.UTILITY);
	}

	public void setMasthead(String masthead) {
		Label label = new Label(masthead);
		label.setPadding(new Insets(0, 0, 10, 0));
		root.setTop(label);
	}

	public void setContent(Node content) {
		root.setCenter(content);
	}

	public Window getWindow() {
		return stage;
	}

	public ObservableList<Action> getActions() {
		return actions;
	}

	public void setResult(Action result) {
		this.result = result;
	}

	public void hide() {
		stage.hide();
	}

	/**
	 * Shows the dialog and waits until its window closes.
	 *
	 * @return the action that closed it; CANCEL when the window was closed otherwise
	 */
	public Action show() {
		if (!actions.isEmpty()) {
			ButtonBar buttons = new ButtonBar();
			for (Action action : actions) {
				Button button = new Button(action.getText());
				button.setOnAction(e -> action.handle(new ActionEvent(this, button)));
				buttons.getButtons().add(button);
			}
			buttons.setPadding(new Insets(10, 0, 0, 0));
			root.setBottom(buttons);
		}
		result = Actions.CANCEL;
		stage.sizeToScene();
		stage.showAndWait();
		return result;
	}

	private static final class CloseAction extends Action {
		CloseAction(String text) {
			super(text);
			setEventHandler(e -> {
				Dialog dialog = (Dialog) e.getSource();
				dialog.setResult(this);
				dialog.hide();
			});
		}
	}
}
