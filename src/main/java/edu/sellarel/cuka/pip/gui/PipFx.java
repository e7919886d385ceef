/*
 * JavaFX entry point. main launches the application, and start builds a Guice injector from
 * PipFxModule and takes PipFxController from it. The controller's root goes into the scene, and
 * the stage is handed to the controller before the window is shown.
 */
package edu.sellarel.cuka.pip.gui;

import com.google.inject.Guice;
import com.google.inject.Injector;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipFx extends Application {

	private static final Logger log = LoggerFactory.getLogger(PipFx.class);

	
	@Override
	public void start(final Stage primaryStage) throws Exception {
		log.debug("Using java version {} ", System.getProperty("java.version"));
		log.debug("Running PIP with max memory of {}", Runtime.getRuntime().maxMemory());
		PipFxModule module = new PipFxModule();
		Injector injector = Guice.createInjector(module);
		final PipFxController controller = injector.getInstance(PipFxController.class);
		log.debug("Trying to set the scene");
		Scene scene = new Scene(controller.getRoot());
		controller.setStage(primaryStage);
		primaryStage.setTitle("Pip");
		primaryStage.setScene(scene);
		// Each close request is passed with its event to doCloseSelected; a JavaFX handler that
		// consumes the event keeps the window open.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				log.debug("Handling close request from event {}", event);
				controller.doCloseSelected(event);
			}
		});
		primaryStage.show();
	}
	
	
	

	public static void main(String[] args) {
		launch(args);
	}

}
