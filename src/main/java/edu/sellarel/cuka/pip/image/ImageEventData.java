/*
 * Wraps an ImageEvent in an Externalizable type, forwarding each property getter and setter to the
 * wrapped event. The no-argument constructor, which Externalizable deserialization calls, creates
 * an empty ImageEvent to forward to.
 */
package edu.sellarel.cuka.pip.image;

import edu.sellarel.cuka.pip.TileContext;

import ij.measure.ResultsTable;

import java.awt.image.BufferedImage;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageEventData implements Externalizable
{
   private static final Logger log = LoggerFactory.getLogger(ImageEventData.class);

   /**
    * Owned by this wrapper and created empty; getTileContext and getResultTable stay null because
    * ImageEvent offers no setters for them.
    */
   ImageEvent evt;
   public ImageEventData()
   {
      evt = new ImageEvent();
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      log.debug("** In writeExternal");
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      log.debug("** In readExternal");
      
   }
   
   /**
    * Reads and writes go straight through to the wrapped event, so a change made here is visible
    * on it.
    */
   public UUID getRuntimeUuid()
   {
      return evt.getRuntimeUuid();
   }

   public void setRuntimeUuid(UUID runtimeUuid)
   {
      evt.setRuntimeUuid(runtimeUuid);
   }
   
   public int getSequence()
   {
      return evt.getSequence();
   }

   public void setSequence(int sequence)
   {
      evt.setSequence(sequence);
   }

   public BufferedImage getImage()
   {
      return evt.getImage();
   }

   public void setImage(BufferedImage image)
   {
      evt.setImage(image);
   }

   public TileContext getTileContext()
   {
      return evt.getTileContext();
   }

   public ResultsTable getResultTable()
   {
      return evt.getResultTable();
   }
}
