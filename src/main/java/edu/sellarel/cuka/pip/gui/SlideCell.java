package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.Slide;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Custom ListCell implementation that contains a thumbnail view of a slide
 * as well as controls to delete a slide or set an annotation filename 
 * for this slide.
 */
class SlideCell extends ListCell<Slide> {
	HBox hbox = new HBox();
	ImageView thumbnailImageView = new ImageView();
	Pane pane = new Pane();
	Button btnAnnotation = new Button("Annotation");
	Button btnDelete = new Button("Delete");
	Tooltip annotationTooltip;

	ListView<Slide> parentView;
	Stage stage;

	/**
	 * Constructor for this class. Note that the width and height parameters apply
	 * to the size image view on the UI and not the size of the underlying thumbnail. 
	 * 
	 * @param width The width of underlying image view on the UI
	 * @param height The height of the underlying image view on the UI
	 */
	public SlideCell(Stage stage, ListView<Slide> slideListView, double width, double height) {
		this.parentView = slideListView;
		this.stage = stage;
		
		thumbnailImageView.setFitWidth(width);
		thumbnailImageView.setFitHeight(height);
		thumbnailImageView.setPreserveRatio(true);
		thumbnailImageView.setSmooth(true);
		thumbnailImageView.setCache(true);

		// The spacer pane sits between the thumbnail and the buttons; with horizontal grow set on
		// it, it takes the free width and pushes both buttons to the right edge.
		hbox.getChildren().addAll(thumbnailImageView, pane, btnAnnotation, btnDelete);
		hbox.setSpacing(12);

		HBox.setHgrow(pane, Priority.SOMETIMES);
	}

	@Override
	public void updateItem(final Slide item, boolean empty) {
		// The base call must run first so the cell's item and empty state are current before the
		// graphic is built.
		super.updateItem(item, empty);
		setText(null);
		// A reused cell drops the tooltip naming the annotation chosen for its previous slide.
		if (annotationTooltip != null) Tooltip.uninstall(thumbnailImageView, annotationTooltip);
		// An empty cell drops its graphic so a reused cell does not keep showing a removed slide's
		// row.
		if (empty) {
			setGraphic(null);
		}
		if (item != null) {
			// Every item must be a SlideFX; any other Slide throws ClassCastException here.
			SlideFX slide = (SlideFX) item;
			Image thumb = slide.getFXThumbnail();
			// Portrait thumbnails are turned 90 degrees so they fill the landscape image view; for
			// example a 100x200 image is shown rotated.
			if (thumb.getHeight() > thumb.getWidth()) {
				thumbnailImageView.rotateProperty().setValue(90);
			} else {
				// cells are reused, so clear a rotation left by a previous item
				thumbnailImageView.rotateProperty().setValue(0);
			}

			thumbnailImageView.setImage(thumb);
			// Handlers are replaced on every update because cells are reused; each one captures
			// the item current at that time.
			btnDelete.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					parentView.getItems().remove(item);
					parentView.autosize();
				}
			});
			btnAnnotation.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					FileChooser fc = PipGuiUtils.buildFileChooser("Select Annotation File", PipGuiUtils.XML_EXTENSIONS, PipGuiUtils.ALL_EXTENSIONS);
					File file = fc.showOpenDialog(stage);
					
					// A cancelled dialog returns null, which leaves the annotation file and
					// tooltip unchanged.
					if (file != null) {
						item.setRoiFile(file);
						annotationTooltip = new Tooltip("Annotation file is " + file.getName());
						Tooltip.install(thumbnailImageView, annotationTooltip);
					}
				}

			});
			setGraphic(hbox);
		}
	}
}
