package edu.sellarel.cuka.pip.image;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image event store held in memory, in a map that workers may fill from many threads.
 */
public class MapImageStore extends AbstractImageEventStore
{
   @Inject
   public MapImageStore(EventBus eventbus)
   {
      super(eventbus);
   }

   @Override
   protected Map<ImageEventKey, ImageEvent> initializeMap()
   {
      // A concurrent map because workers store events from several threads; it accepts no null
      // keys or values.
      return new ConcurrentHashMap<>();
   }
}
