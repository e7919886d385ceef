/*
 * Collects ImageEvents posted on a Guava EventBus and hands them back grouped by runtime and
 * layer. The constructor registers the store so that recordImageEvent receives each posted event.
 * The first event makes the subclass build the backing map through initializeMap. Injected flags
 * decide whether images are dropped and whether non-final sequences are kept. getLayerImageEvents
 * then turns the flat key-to-event map into per-runtime layer groups.
 */
package edu.sellarel.cuka.pip.image;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import edu.sellarel.cuka.pip.annotation.Debug;
import edu.sellarel.cuka.pip.annotation.NoImageOverlay;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractImageEventStore implements IImageEventStore
{
   private static final Logger log = LoggerFactory.getLogger(AbstractImageEventStore.class);
   
   /**
    * Null until the first event arrives, when the subclass supplies it via initializeMap; an event
    * with an equal ImageEventKey replaces the earlier one.
    */
   Map<ImageEventKey, ImageEvent> eventMap;
   
   /**
    * Events grouped by runtime UUID and then by layer; built from eventMap on the first
    * getLayerImageEvents call after events exist, and kept from then on.
    */
   Multimap<UUID, LayerImageEvents> layerImageEventsMap;

   @Debug
   @Inject
   boolean debug;
   
   @NoImageOverlay
   @Inject
   boolean isNoImageOverlays;
   
   public AbstractImageEventStore(EventBus eventbus)
   {
      log.debug("Registering image store with the event bus");
      eventbus.register(this);
   }

   protected abstract Map<ImageEventKey, ImageEvent> initializeMap();

   @Override
   public Collection<LayerImageEvents> getLayerImageEvents(
         PipRuntime runtime)
   {
      // No event has reached the store yet, so there is nothing to group.
      if (eventMap == null)
         return Collections.emptyList();
      if (layerImageEventsMap == null)
      {
         layerImageEventsMap = buildLayerImageEventsMap();
      }
      // Guava returns an empty collection, not null, for a UUID that has no events.
      return layerImageEventsMap.get(runtime.getUuid());
   }

   private Multimap<UUID, LayerImageEvents> buildLayerImageEventsMap()
   {
      Multimap<UUID, LayerImageEvents> map = ArrayListMultimap.create();
      for (ImageEventKey key : eventMap.keySet())
      {
         LayerImageEvents imageEvents = null;
         Collection<LayerImageEvents> layers = map.get(key.getUuid());
         // A linear scan finds this runtime's entry for the key's layer, so each UUID and layer
         // pair gets exactly one LayerImageEvents.
         for (LayerImageEvents existingLayerImageEvents : layers)
         {
            if (existingLayerImageEvents.getLayer().equals(key.getLayer()))
            {
               imageEvents = existingLayerImageEvents;
               break;
            }
         }
         if (imageEvents == null)
         {
            imageEvents = new LayerImageEvents(key.getLayer());
            map.put(key.getUuid(), imageEvents);
         }

         imageEvents.getEvents().put(key.getSequence(), eventMap.get(key));
      }
      return map;
   }
   
   @Subscribe
   public void recordImageEvent(ImageEvent event)
   {
      log.debug("*** Found event on bus: {}", event);
      if (this.eventMap == null)
      {
         log.debug("Initializing first use of ImageDataStore");
         this.eventMap = initializeMap();
      }
      
      
      if (isNoImageOverlays) {
         event.setImage(null); //This event won't be used so don't clutter memory.
      }

      // Outside debug mode only events of the final sequence are stored; all other sequences are
      // discarded.
      if (!debug && event.getSequence() != LayerImageData.FINAL_SEQUENCE)
      {
         log.debug("Ignore debug event with sequence id {}", event.getSequence());
      }
      else
      {
         this.eventMap.put(new ImageEventKey(event), event);
      }
   }

}
