package edu.sellarel.cuka.pip.image;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import edu.sellarel.cuka.pip.svs.Layer;

/**
 * The image events of one layer, keyed by sequence in ascending order.
 */
public class LayerImageEvents
{
   private final Layer layer;
   /**
    * Tree keys keep sequences ascending, so FINAL_SEQUENCE (-1) comes first; each sequence keeps
    * its events in insertion order, duplicates included.
    */
   private final Multimap<Integer, ImageEvent> events = MultimapBuilder.treeKeys().arrayListValues().build();

   public LayerImageEvents(Layer layer)
   {
      this.layer = layer;
   }

   public Layer getLayer()
   {
      return layer;
   }

   public Multimap<Integer, ImageEvent> getEvents()
   {
      return events;
   }
}
