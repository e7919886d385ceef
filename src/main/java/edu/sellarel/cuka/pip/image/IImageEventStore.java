package edu.sellarel.cuka.pip.image;

import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import java.util.Collection;

/**
 * Keeps the image events workers post, grouped per runtime and layer.
 */
public interface IImageEventStore
{
   /**
    * Returns the runtime's events grouped into one LayerImageEvents per layer.
    */
   Collection<LayerImageEvents> getLayerImageEvents(PipRuntime runtime);
}
