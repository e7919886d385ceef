/*
 * Stand-in for the Dialogs class of ControlsFX 8, which later ControlsFX releases no longer hold
 * and which needs JavaFX 8. Written from Pip's callers on JavaFX's Alert and ControlsFX 11's
 * ExceptionDialog and ProgressDialog.
 */
package org.controlsfx.dialog;

import javafx.concurrent.Worker;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;

/**
 * Fluent builder of the standard message dialogs.
 */
public class Dialogs {
	private Window owner;
	private String title;
	private String masthead;
	private String message;

	public static Dialogs create() {
		return new Dialogs();
	}

	/**
	 * @param owner the owning window, or null
	 */
	public Dialogs owner(Object owner) {
		this.owner = owner instanceof Window ? (Window) owner : null;
		return this;
	}

	public Dialogs title(String title) {
		this.title = title;
		return this;
	}

	public Dialogs masthead(String masthead) {
		this.masthead = masthead;
		return this;
	}

	public Dialogs message(String message) {
		this.message = message;
		return this;
	}

	public void showError() {
		alert(Alert.AlertType.ERROR).showAndWait();
	}

	public void showWarning() {
		alert(Alert.AlertType.WARNING).showAndWait();
	}

	public void showInformation() {
		alert(Alert.AlertType.INFORMATION).showAndWait();
	}

	/**
	 * @return YES, NO or CANCEL
	 */
	public Action showConfirm() {
		Alert alert = alert(Alert.AlertType.CONFIRMATION);
		alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
		ButtonType answer = alert.showAndWait().orElse(ButtonType.CANCEL);
		if (answer == ButtonType.YES)
			return Dialog.Actions.YES;
		return answer == ButtonType.NO ? Dialog.Actions.NO : Dialog.Actions.CANCEL;
	}

	public void showException(Throwable exception) {
		ExceptionDialog dialog = new ExceptionDialog(exception);
		dialog.initOwner(owner);
		dialog.setTitle(title);
		dialog.setHeaderText(masthead);
		if (message != null)
			dialog.setContentText(message);
		dialog.showAndWait();
	}

	/**
	 * Shows a progress dialog that follows the worker and closes when it ends.
	 */
	public void showWorkerProgress(Worker<?> worker) {
		ProgressDialog dialog = new ProgressDialog(worker);
		dialog.initOwner(owner);
		if (title != null)
			dialog.setTitle(title);
		if (masthead != null)
			dialog.setHeaderText(masthead);
		if (message != null)
			dialog.setContentText(message);
	}

	private Alert alert(Alert.AlertType type) {
		Alert alert = new Alert(type);
		alert.initOwner(owner);
		alert.setTitle(title);
		alert.setHeaderText(masthead);
		alert.setContentText(message);
		return alert;
	}
}
