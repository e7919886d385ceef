package edu.sellarel.cuka.pip.gui.control;

import ij.measure.ResultsTable;

import java.awt.image.BufferedImage;
import java.math.BigInteger;

import javafx.scene.image.Image;

/**
 * One sequence image of a layer, ready to show: its raw image and its JavaFX image. The results
 * table stays with the layer's sequence data, so it is not kept here.
 */
public class FinalFxImageData
    {
    private final BigInteger layerId;
    private final String layerName;
    private final int sequence;
    /**
     * Null when the sequence had no image.
     */
    private final BufferedImage rawImage;
    /**
     * Null exactly when the raw image is null, as BuildDebugImageTask builds none then.
     */
    private final Image image;

    public FinalFxImageData(BigInteger layerId, String layerName, int sequence, ResultsTable results, BufferedImage rawImage, Image image)
        {
        this.layerId = layerId;
        this.layerName = layerName;
        this.sequence = sequence;
        this.rawImage = rawImage;
        this.image = image;
        }

    public BigInteger getLayerId()
        {
        return layerId;
        }

    public String getLayerName()
        {
        return layerName;
        }

    public int getSequence()
        {
        return sequence;
        }

    public BufferedImage getRawImage()
        {
        return rawImage;
        }

    public Image getImage()
        {
        return image;
        }
    }
