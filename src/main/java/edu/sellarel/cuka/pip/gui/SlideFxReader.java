/*
 * Copies the slides and builds each one's thumbnail in a background task, shown in a progress
 * dialog. On success it passes the slides that failed to the callback. Failures are collected per
 * slide, so one bad file does not stop the rest.
 */
package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.Slide;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.controlsfx.dialog.Dialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads slides (size and thumbnail) off the JavaFX thread, then hands the slides that could not be
 * read to a callback on the JavaFX thread.
 */
public class SlideFxReader {
	private static final Logger log = LoggerFactory.getLogger(SlideFxReader.class);

	private final Stage stage;
	private final Callback<SlideFxReaderResults, Void> callback;

	public SlideFxReader(Stage stage, Callback<SlideFxReaderResults, Void> callback) {
		this.stage = stage;
		this.callback = callback;
	}

	public void readSlides(List<Slide> slides) {
		// The copy keeps later changes to the caller's list out of the running task.
		final List<Slide> toRead = new ArrayList<>(slides);
		final Task<SlideFxReaderResults> task = new Task<SlideFxReaderResults>() {
			@Override
			protected SlideFxReaderResults call() {
				SlideFxReaderResults results = new SlideFxReaderResults();
				for (int i = 0; i < toRead.size(); i++) {
					Slide slide = toRead.get(i);
					updateMessage("Reading " + slide.getFileName());
					try {
						// A slide that is not a SlideFX fails this cast and is listed as an error,
						// like an unreadable file.
						SlideFX slideFx = (SlideFX) slide;
						slideFx.buildFXImage();
					} catch (Exception e) {
						log.debug("Unable to read slide {}: {}", slide, e.toString());
						results.errorSlides.add(slide);
					}
					// With three slides, progress reads 1/3, 2/3, then 3/3.
					updateProgress(i + 1, toRead.size());
				}
				return results;
			}
		};
		// Succeeded handlers run on the JavaFX thread, so the callback may touch the scene.
		task.setOnSucceeded(event -> callback.call(task.getValue()));
		Dialogs.create().owner(stage).title("Reading Slides").masthead("Please wait...").showWorkerProgress(task);
		Thread thread = new Thread(task, "Pip-Slide-Reader");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * What a read found.
	 */
	public static class SlideFxReaderResults {
		private final List<Slide> errorSlides = new ArrayList<>();

		/** The slides that could not be read. */
		public List<Slide> getErrorSlides() {
			return errorSlides;
		}
	}
}
