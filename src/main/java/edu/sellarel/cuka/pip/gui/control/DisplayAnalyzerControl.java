/*
 * A titled pane, loaded from its FXML with itself as root and controller, lets the user pick a
 * results analyzer and shows the current choice. doSelectAnalyzer opens a dialog around an
 * injected SelectTypeDialog and writes a non-null choice to analyzerProperty; setAnalyzer writes
 * the same property. The listener added in initialize is the one place that updates the name,
 * description, title and title colour from that property.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.controlsfx.dialog.Dialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayAnalyzerControl extends TitledPane
{
	private static final Logger log=LoggerFactory.getLogger(DisplayAnalyzerControl.class);
	@FXML Text analyzerName;
	@FXML Text analyzerDesc;
	
	ObjectProperty<IResultsAnalyzer> analyzerProperty=new SimpleObjectProperty<IResultsAnalyzer>();
	
	/**
	 * Guice fills this field only after construction, so the control must be injected before
	 * doSelectAnalyzer runs or this stays null.
	 */
	@Inject Injector injector;
	
	public DisplayAnalyzerControl() throws IOException
	{
		FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/fxml/control/Display-analyzer.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		fxmlLoader.load();
		log.debug("Done constructing the analyzer control");
	}
	
	public ObjectProperty<IResultsAnalyzer> analyzerProperty() {
		return analyzerProperty;
	}
	
	@FXML public void doSelectAnalyzer(ActionEvent event)
	{
		log.debug("Selecting the analyzer");
		final Dialog dialog=new Dialog(getStage(event),"Select Analyzer");
		// The binding has no scope, so each call builds a new dialog with its own classpath
		// snapshot and type list.
		SelectTypeDialog<IResultsAnalyzer> selectTypeContent=injector.getInstance(Key.get(SelectTypeModule.SELECT_ANALYZERS));
		selectTypeContent.setHeading("Please select type of Results Analyzer");
		dialog.setResizable(true);
		dialog.setIconifiable(false);
		dialog.setContent(selectTypeContent);
		dialog.show();
		// A null result, from cancel or from OK with nothing selected, leaves the current analyzer
		// unchanged.
		IResultsAnalyzer analyzer=selectTypeContent.getSelectedType();
		if(analyzer!=null) {
			log.debug("Analyzer instance set to {}",analyzer);
			analyzerProperty.set(analyzer);
		}
	}
	
	private Stage getStage(ActionEvent event)
	{
		// The event must come from a Node in a scene whose window is a Stage; otherwise a cast
		// throws ClassCastException.
		Node source=(Node)event.getSource();
		return (Stage)source.getScene().getWindow();
	}
	
	void setAnalyzer(final IResultsAnalyzer analyzer) {
		analyzerProperty.set(analyzer);
	}

	@FXML public void initialize() {
		// The listener fires only when the value changes, so setting the same analyzer again
		// leaves the labels as they are.
		analyzerProperty.addListener(new ChangeListener<IResultsAnalyzer>() {
			@Override public void changed(ObservableValue<? extends IResultsAnalyzer> observable, IResultsAnalyzer oldValue,
					IResultsAnalyzer newValue) 
			{
				log.debug("Analyzer is changing");
				// Null clears both texts and shows a red prompt as the title; an analyzer named
				// "X" sets the title to "Selected Analyzer: X" in black.
				if(newValue!=null) {
					analyzerName.setText(newValue.getName());
					analyzerDesc.setText(newValue.getDescription());
					setText("Selected Analyzer: "+newValue.getName());
					setTextFill(Color.BLACK);
				}
				else {
					analyzerName.setText("");
					analyzerDesc.setText("");
					setText("Please Select An Analyzer");
					setTextFill(Color.RED);
				}
			}
		});
	}
}
