/*
 * Carries one tile's processing output for a runtime: the sequence step, the tile context, an
 * image and an ImageJ results table. The store receives these on the event bus and keys them. The
 * producer later stitches their images and merges their tables.
 */
package edu.sellarel.cuka.pip.image;

import edu.sellarel.cuka.pip.TileContext;

import ij.measure.ResultsTable;

import java.awt.image.BufferedImage;
import java.util.UUID;

public class ImageEvent
{
   private UUID runtimeUuid;
   private int sequence;
   private BufferedImage image;
   private TileContext tileContext;
   private ResultsTable resultTable;
   
   public ImageEvent(){}
   /**
    * The runtime UUID is copied from the tile context, so ctx must not be null; the no-argument
    * form leaves every field null or zero.
    */
   public ImageEvent(int sequence, TileContext ctx, BufferedImage finalOverlayedImage, ResultsTable rt)
   {
      this.sequence = sequence;
      this.tileContext = ctx;
      this.image = finalOverlayedImage;
      this.resultTable = rt;
      this.runtimeUuid = ctx.getRuntimeUuid();
   }
   
   @Override
   public String toString()
   {
      return "ImageEvent(runtimeUuid=" + this.getRuntimeUuid() + ", sequence=" + this.getSequence() + ", image=" + this.getImage() + ", tileContext=" + this.getTileContext() + ", resultTable=" + this
            .getResultTable() + ")";
   }

   public UUID getRuntimeUuid()
   {
      return runtimeUuid;
   }

   public void setRuntimeUuid(UUID runtimeUuid)
   {
      this.runtimeUuid = runtimeUuid;
   }

   public int getSequence()
   {
      return sequence;
   }

   public void setSequence(int sequence)
   {
      this.sequence = sequence;
   }

   public BufferedImage getImage()
   {
      return image;
   }

   /**
    * The store sets this to null in no-overlay mode.
    */
   public void setImage(BufferedImage image)
   {
      this.image = image;
   }

   public TileContext getTileContext()
   {
      return tileContext;
   }

   public ResultsTable getResultTable()
   {
      return resultTable;
   }
}
