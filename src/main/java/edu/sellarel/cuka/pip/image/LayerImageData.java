/*
 * Holds one layer's SequenceImageData in a mutable list that getSequenceData returns directly, for
 * callers to fill. The final image is told apart only by its sequence number, and both lookups
 * scan the list.
 */
package edu.sellarel.cuka.pip.image;

import edu.sellarel.cuka.pip.svs.Layer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The consolidated sequences of one layer; sequence -1 is the final image.
 */
public class LayerImageData
{
   /**
    * Sentinel sequence number; no other number marks the final image.
    */
   public static final int FINAL_SEQUENCE = -1;

   private final Layer layer;
   private final List<SequenceImageData> sequenceData = new ArrayList<>();

   public LayerImageData(Layer layer)
   {
      this.layer = layer;
   }

   public Layer getLayer()
   {
      return layer;
   }

   public List<SequenceImageData> getSequenceData()
   {
      return sequenceData;
   }

   /**
    * The final sequence, or null when the workers posted none.
    */
   public SequenceImageData getFinalSequence()
   {
      // Returns the first match in list order when several share the final number.
      for (SequenceImageData data : sequenceData)
      {
         if (data.getSequence() == FINAL_SEQUENCE)
            return data;
      }
      return null;
   }

   public Collection<SequenceImageData> getNonFinalSequences()
   {
      // A new list on each call, keeping list order, so changing it leaves sequenceData untouched.
      List<SequenceImageData> list = new ArrayList<>();
      for (SequenceImageData data : sequenceData)
      {
         if (data.getSequence() != FINAL_SEQUENCE)
            list.add(data);
      }
      return list;
   }
}
