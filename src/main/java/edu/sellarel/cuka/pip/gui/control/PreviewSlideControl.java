/*
 * Vertical box showing a 300-pixel, ratio-kept thumbnail above the slide and annotation file
 * names; setSlide refills all three at once.
 */
package edu.sellarel.cuka.pip.gui.control;

import edu.sellarel.cuka.pip.gui.SlideFX;

import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Shows the selected slide: its thumbnail and its slide and annotation file names.
 */
public class PreviewSlideControl extends VBox
{
	final ImageView thumbnail=new ImageView();
	final Text slideName=new Text();
	final Text annotationName=new Text();

	public PreviewSlideControl()
	{
		super(4);
		setAlignment(Pos.TOP_CENTER);
		thumbnail.setFitWidth(300);
		thumbnail.setFitHeight(300);
		thumbnail.setPreserveRatio(true);
		getChildren().addAll(thumbnail,slideName,annotationName);
	}

	/**
	 * Null clears the preview.
	 */
	public void setSlide(SlideFX slide)
	{
		// The thumbnail is reused, so a null slide must clear it as well as both names.
		thumbnail.setImage(slide==null ? null : slide.getFXThumbnail());
		slideName.setText(slide==null ? "" : "Slide: "+slide.getFileName());
		String roi=slide==null ? null : slide.getRoiFileName();
		// A slide without an annotation file still shows a line, "Annotation: none"; only a null
		// slide blanks it.
		annotationName.setText(slide==null ? "" : "Annotation: "+(roi==null ? "none" : roi));
	}
}
