/*
 * Converts each non-final sequence image of one layer into a JavaFX image. It pairs that image
 * with the layer's id and name and the sequence number, and reports progress after each sequence.
 */
package edu.sellarel.cuka.pip.gui.control;

import edu.sellarel.cuka.pip.image.LayerImageData;
import edu.sellarel.cuka.pip.image.SequenceImageData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

/**
 * Builds JavaFX images of a layer's non-final sequences, sized for the page they are shown on.
 */
public class BuildDebugImageTask extends Task<List<FinalFxImageData>>
    {
    private final LayerImageData layerImage;
    private final int width;
    private final int height;

    public BuildDebugImageTask(LayerImageData layerImage, double width, double height)
        {
        this.layerImage = layerImage;
        // Truncation can give zero, as for a width of 0.6, and a WritableImage needs positive
        // sides, so each side is at least 1.
        this.width = Math.max(1, (int) width);
        this.height = Math.max(1, (int) height);
        }

    @Override
    protected List<FinalFxImageData> call() throws Exception
        {
        Collection<SequenceImageData> sequences = layerImage.getNonFinalSequences();
        List<FinalFxImageData> images = new ArrayList<>();
        for (SequenceImageData sequence : sequences)
            {
            updateMessage("Building debug image of sequence " + sequence.getSequence());
            // A sequence without an image still yields an entry, with both images null.
            WritableImage fxImage = sequence.getImage() == null ? null : SwingFXUtils.toFXImage(sequence.getImage(), new WritableImage(width, height));
            images.add(new FinalFxImageData(layerImage.getLayer().getId(), layerImage.getLayer().getName(), sequence.getSequence(), sequence.getResults(), sequence.getImage(), fxImage));
            // Progress counts entries built so far against the number of sequences.
            updateProgress(images.size(), sequences.size());
            }
        return images;
        }
    }
