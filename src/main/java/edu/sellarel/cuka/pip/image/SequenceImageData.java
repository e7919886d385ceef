package edu.sellarel.cuka.pip.image;

import ij.measure.ResultsTable;

import java.awt.image.BufferedImage;

/**
 * One sequence of a layer: the image glued from its tiles and its merged results.
 */
public class SequenceImageData
{
   private final int sequence;
   private final BufferedImage image;
   /**
    * May be null; AnnotationFileBuilder skips sequences without results.
    */
   private final ResultsTable results;

   public SequenceImageData(int sequence, BufferedImage image, ResultsTable results)
   {
      this.sequence = sequence;
      this.image = image;
      this.results = results;
   }

   public int getSequence()
   {
      return sequence;
   }

   public BufferedImage getImage()
   {
      return image;
   }

   public ResultsTable getResults()
   {
      return results;
   }
}
