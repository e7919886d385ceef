/*
 * Shows each PipRuntime in a list row as its slide's file name with a thumbnail, reusing one
 * ImageView per cell for every item the cell displays.
 */
package edu.sellarel.cuka.pip.gui.control;

import edu.sellarel.cuka.pip.gui.SlideFX;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * List cell of a pipeline runtime: its slide's thumbnail and name.
 */
public class PipRuntimeCell extends ListCell<PipRuntime>
    {
    /**
     * One view per cell, built once; its fit size and ratio are fixed in the constructor and only
     * its image changes per item.
     */
    private final ImageView thumbnail = new ImageView();

    public PipRuntimeCell(double width, double height)
        {
        thumbnail.setFitWidth(width);
        thumbnail.setFitHeight(height);
        thumbnail.setPreserveRatio(true);
        }

    @Override
    public void updateItem(PipRuntime item, boolean empty)
        {
        super.updateItem(item, empty);
        // Cells are reused across rows, so an empty row must clear both text and graphic or it
        // keeps the previous item's name and thumbnail.
        if (empty || item == null)
            {
            setText(null);
            setGraphic(null);
            }
        else
            {
            setText(item.getSlide().getFileName());
            // A slide that is not a SlideFX gets a null image, which clears any thumbnail left
            // from the cell's previous item.
            thumbnail.setImage(item.getSlide() instanceof SlideFX ? ((SlideFX) item.getSlide()).getFXThumbnail() : null);
            setGraphic(thumbnail);
            }
        }
    }
