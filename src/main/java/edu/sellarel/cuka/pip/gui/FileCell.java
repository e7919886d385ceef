package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.Slide;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * List cell of the add-slide dialog: the slide's file name and its annotation file name.
 */
class FileCell extends ListCell<Slide> {
	public FileCell(ListView<Slide> parentView) {
	}

	@Override
	public void updateItem(Slide item, boolean empty) {
		super.updateItem(item, empty);
		// Reused cells must be blanked, or they would show a previous slide.
		if (empty || item == null) {
			setText(null);
		} else {
			String roi = item.getRoiFileName();
			setText(item.getFileName() + "  (annotation: " + (roi == null ? "none" : roi) + ")");
		}
	}
}
