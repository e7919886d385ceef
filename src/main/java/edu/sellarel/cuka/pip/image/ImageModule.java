/*
 * Guice module for the image package: it wires the event store and the producer, and turns two
 * user settings into annotated boolean constants.
 */
package edu.sellarel.cuka.pip.image;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.annotation.Debug;
import edu.sellarel.cuka.pip.annotation.NoImageOverlay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageModule extends AbstractModule
{
   private static final Logger log = LoggerFactory.getLogger(ImageModule.class);

   private IUserSettings userSettings;
   
   @Inject
   public ImageModule(IUserSettings userSettings)
   {
      this.userSettings = userSettings;

   }

   @Override
   protected void configure() {
      // Every injected type needs an explicit binding, so nothing here is created by just-in-time
      // binding.
      binder().requireExplicitBindings();
      bind(IImageEventStore.class).to(MapImageStore.class);
      
      bind(ImageDataProducer.class).asEagerSingleton();

      // The settings are read once when configure runs; later changes reach no injected field.
      bindConstant().annotatedWith(Debug.class).to(userSettings.isDebug());
      bindConstant().annotatedWith(NoImageOverlay.class).to(userSettings.isNoImageOverlays());

      log.debug("No image overlays is set to {}", userSettings.isNoImageOverlays());
   }
   
}
