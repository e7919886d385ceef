/*
 * Turns the stored image events of one runtime into per-layer, per-sequence results: a stitched
 * image and a merged measurement table for each sequence. consolidateImageDataFor pulls grouped
 * events from the injected IImageEventStore. For each sequence it calls buildImages and
 * buildResultsTable and wraps their output in SequenceImageData. While it works it updates three
 * JavaFX properties with the current layer and event counts, which observers can follow as
 * progress.
 */
package edu.sellarel.cuka.pip.image;

import com.google.inject.Inject;

import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileCoordinates;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.svs.Layer;

import ij.measure.ResultsTable;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDataProducer
{
   private static final Logger log = LoggerFactory.getLogger(ImageDataProducer.class);

   IImageEventStore imageStore;

   /**
    * The layer being consolidated; it is replaced at the start of each layer's loop.
    */
   ObjectProperty<Layer> currentLayer;

   IntegerProperty totalLayerEventsCount;

   IntegerProperty currentLayerEventCount;


   @Inject
   public ImageDataProducer(IImageEventStore imageStore)
   {
      this.imageStore = imageStore;
      currentLayer = new SimpleObjectProperty<>();
      totalLayerEventsCount = new SimpleIntegerProperty();
      currentLayerEventCount = new SimpleIntegerProperty();
   }

   public Collection<LayerImageData> consolidateImageDataFor(PipRuntime runtime)
   {
      Collection<LayerImageData> runtimeImages = new ArrayList<>();
      Collection<LayerImageEvents> layerImageEvents = imageStore.getLayerImageEvents(runtime);

      for (LayerImageEvents lie : layerImageEvents)
      {
         LayerImageData layerImages = new LayerImageData(lie.getLayer());
         currentLayer.set(lie.getLayer());

         // Total events of this layer over every sequence, as the values view reports them.
         totalLayerEventsCount.set(lie.getEvents().values().size());
         currentLayerEventCount.set(0);

         for (Integer sequence : lie.getEvents().keySet())
         {
            // Counts a sequence's events before they are processed, so sequences of 3 and 4 events
            // move the count from 0 to 3 to 7 against a total of 7.
            currentLayerEventCount.set(currentLayerEventCount.get() + lie.getEvents().get(sequence).size());

            Collection<ImageEvent> events = lie.getEvents().get(sequence);

            BufferedImage image = buildImages(events);
            ResultsTable results = buildResultsTable(events);
            SequenceImageData sequenceData = new SequenceImageData(sequence, image, results);

            layerImages.getSequenceData().add(sequenceData);
         }

         runtimeImages.add(layerImages);

      }
      return runtimeImages;
   }

   /**
    * Concatenates the rows of every event's ImageJ results table into one table. Events without a
    * table are skipped, and if there are no rows at all the result is an empty table.
    */
   private ResultsTable buildResultsTable(Collection<ImageEvent> events)
   {
      ResultsTable results = new ResultsTable();
      
      for (ImageEvent imageEvent : events)
      {
         ResultsTable eventResults = imageEvent.getResultTable();
         if (eventResults == null)
            continue;

         for (int row = 0; row < eventResults.getCounter(); row++)
         {
            results.incrementCounter();

            // getLastColumn is an index, hence the <=; gaps in the column range are skipped by
            // columnExists.
            for (int col = 0; col <= eventResults.getLastColumn(); col++)
            {
               if (eventResults.columnExists(col))
               {
                  double value = 0.0;

                  //offset value
                  TileCoordinates coord = imageEvent.getTileContext().getTileCoordinates();
                  // Tile-local start positions become whole-image positions: an XStart of 10 in a
                  // tile whose x1 is 2048 is stored as 2058.
                  switch (eventResults.getColumnHeading(col))
                  {
                     case "XStart":
                        value = eventResults.getValueAsDouble(col, row) + coord.x1;
                        break;
                     case "YStart":
                        value = eventResults.getValueAsDouble(col, row) + coord.y1;
                        break;
                     default:
                        value = eventResults.getValueAsDouble(col, row);
                        break;
                  }
                  // incrementCounter has just added a row, so getCounter() - 1 is that row's
                  // index.
                  results.setValue(eventResults.getColumnHeading(col), results.getCounter() - 1, value);

               }
            }
         }
      }
      return results;
   }

   /**
    * Stitches the tile images onto one BGR canvas sized by the ROI bounding box of the first event
    * that has an image. Each tile is placed at column times tile width and row times tile height.
    * Returns null when no event carries an image, as when the store dropped overlays.
    */
   private BufferedImage buildImages(Collection<ImageEvent> collection)
   {
      BufferedImage bi = null;

      Rectangle boundingBox = null;
      Graphics2D g2d = null;

      int xOffset = 0;
      int yOffset = 0;

      for (ImageEvent event : collection)
      {
         if (event.getImage() == null)
            continue;

         //Add offset image to the overall image
         TileContext ctx = event.getTileContext();
         TileCoordinates tc = ctx.getTileCoordinates();

         log.debug("Gluing coordinates {} for tilecontext {} ", tc, ctx);

         //Get bounding box for the ROI that should be used to set the size of the overall image.
         if (boundingBox == null)
         {
            boundingBox = ctx.getRoiBoundingBox();
            bi = new BufferedImage(boundingBox.width, boundingBox.height, BufferedImage.TYPE_3BYTE_BGR);
            g2d = bi.createGraphics();
            log.debug("Setting bounding box for glued images to w={}, h={}", boundingBox.width, boundingBox.height);
         }

         AffineTransform translate = new AffineTransform();

         // Column 2 with tiles 512 wide gives an xOffset of 1024; any part beyond the canvas is
         // clipped when drawn.
         xOffset = ctx.getCurrentCol() * ctx.getTileWidth();
         yOffset = ctx.getCurrentRow() * ctx.getTileHeight();
         translate.translate(xOffset, yOffset);

         g2d.drawImage(event.getImage(), translate, null);
      }

      // The graphics object exists only once an image was found, hence the null check.
      if (g2d != null)
         g2d.dispose();

      return bi;
   }

   /**
    * JavaFX-style property accessors; each pair of accessors returns the same property object.
    */
   public IntegerProperty currentLayerEventCount()
   {
      return currentLayerEventCount;
   }

   public IntegerProperty totalLayerEventsCount()
   {
      return totalLayerEventsCount;
   }

   public ObjectProperty<Layer> currentLayer()
   {
      return currentLayer;
   }

   public ObjectProperty<Layer> getCurrentLayer()
   {
      return currentLayer;
   }

   public IntegerProperty getTotalLayerEventsCount()
   {
      return totalLayerEventsCount;
   }

   public IntegerProperty getCurrentLayerEventCount()
   {
      return currentLayerEventCount;
   }

}
