/*
 * Value key built from an ImageEvent: the runtime UUID, the tile context's layer and grid row and
 * column, and the event's sequence. equals and hashCode use all five, so two events for the same
 * tile, layer, sequence and runtime land on one map entry. Only uuid, layer and sequence have
 * getters; row and column serve equality alone.
 */
package edu.sellarel.cuka.pip.image;

import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.svs.Layer;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies an image event by runtime, layer, sequence and tile, so each sequence holds one
 * event per tile.
 */
public class ImageEventKey
{
   private final UUID uuid;
   private final Layer layer;
   private final int sequence;
   private final int row;
   private final int col;

   public ImageEventKey(ImageEvent event)
   {
      TileContext ctx = event.getTileContext();
      this.uuid = event.getRuntimeUuid();
      this.layer = ctx.getLayer();
      this.sequence = event.getSequence();
      this.row = ctx.getCurrentRow();
      this.col = ctx.getCurrentCol();
   }

   public UUID getUuid()
   {
      return uuid;
   }

   public Layer getLayer()
   {
      return layer;
   }

   public int getSequence()
   {
      return sequence;
   }

   @Override
   public int hashCode()
   {
      // Hashes exactly the fields equals compares, as hash-map lookups require.
      return Objects.hash(uuid, layer, sequence, row, col);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof ImageEventKey))
         return false;
      ImageEventKey other = (ImageEventKey) obj;
      // Layer equality compares id and name, so two Layer objects sharing both count as the same
      // layer.
      return sequence == other.sequence && row == other.row && col == other.col && Objects.equals(uuid, other.uuid)
            && Objects.equals(layer, other.layer);
   }
}
