package edu.sellarel.cuka.pip.svs;

import java.awt.Shape;
import java.awt.geom.Area;
import java.math.BigInteger;
import java.util.Objects;

/**
 * One annotation layer: its id, name, and region of interest made of positive paths less the
 * negative ones, in whole-slide pixels.
 */
public class Layer {
	private BigInteger id;
	private String name;
	private String description;
	/**
	 * Kept apart and only subtracted in getRoi, so a negative path added before its positive still
	 * cuts it.
	 */
	private final Area positive = new Area();
	private final Area negative = new Area();

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addPositivePath(Shape path) {
		positive.add(new Area(path));
	}

	public void addNegativePath(Shape path) {
		negative.add(new Area(path));
	}

	/**
	 * The region of interest: the positive paths less the negative ones.
	 */
	public Area getRoi() {
		// Recomputed on each call and returned as a new Area, so callers may change it without
		// touching the layer.
		Area roi = new Area(positive);
		roi.subtract(negative);
		return roi;
	}

	@Override
	public int hashCode() {
		// Equality uses id and name only; changing either while the layer is a key in a hash map,
		// as inside ImageEventKey, loses the entry.
		return Objects.hash(id, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Layer))
			return false;
		Layer other = (Layer) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}

	@Override
	public String toString() {
		return "Layer(id=" + id + ", name=" + name + ", description=" + description + ")";
	}
}
