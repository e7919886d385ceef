/*
 * Shows a header naming the layer by name and id above a Pagination whose page factory builds each
 * page on demand from debugImages at that index. A page is the sequence label plus the image
 * scaled to fit the pagination's preferred size. setDebugImages replaces the list and sets the
 * page count; dispose empties the list.
 */
package edu.sellarel.cuka.pip.gui.control;

import edu.sellarel.cuka.pip.image.LayerImageData;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * Pages through the debug images of one layer, a page per sequence.
 */
public class ViewDebugImagesDialog extends VBox
    {
    private final Pagination pagination = new Pagination();
    private final List<FinalFxImageData> debugImages = new ArrayList<>();

    public ViewDebugImagesDialog(LayerImageData layerImage)
        {
        getChildren().add(new Label("Debug images of layer " + layerImage.getLayer().getName() + " (" + layerImage.getLayer().getId() + ")"));
        pagination.setPrefSize(600, 600);
        pagination.setPageFactory(index ->
            {
                // Reads the list when the page is built, so pages show whatever setDebugImages
                // last stored.
                FinalFxImageData data = debugImages.get(index);
                ImageView view = new ImageView(data.getImage());
                view.setPreserveRatio(true);
                // With the 600 by 600 preferred size the image fits 560 by 500, leaving room for
                // the label and page controls.
                view.setFitWidth(pagination.getPrefWidth() - 40);
                view.setFitHeight(pagination.getPrefHeight() - 100);
                VBox page = new VBox(4, new Label("Sequence " + data.getSequence()), view);
                page.setAlignment(Pos.TOP_CENTER);
                return page;
            });
        getChildren().add(pagination);
        }

    public Pagination getPagination()
        {
        return pagination;
        }

    public void setDebugImages(List<FinalFxImageData> images)
        {
        debugImages.clear();
        debugImages.addAll(images);
        // The page count follows the list: three images give three pages, while an empty list
        // still gives one.
        pagination.setPageCount(Math.max(1, images.size()));
        }

    /**
     * Drops the images once the dialog is closed.
     */
    public void dispose()
        {
        debugImages.clear();
        }
    }
