package edu.sellarel.cuka.pip.svs;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of the Aperio ImageScope annotation XML: Annotations hold Annotation layers, each
 * with Regions made of Vertices in whole-slide pixels. Elements not named here are ignored.
 */
@XmlRootElement(name = "Annotations")
@XmlAccessorType(XmlAccessType.FIELD)
class Annotations {
	/**
	 * No wrapper: Annotation elements sit directly under the root.
	 */
	@XmlElement(name = "Annotation")
	List<Annotation> annotations = new ArrayList<>();

	/**
	 * Field access binds the package-private fields without getters or setters.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Annotation {
		@XmlAttribute(name = "Id")
		BigInteger id;
		@XmlAttribute(name = "Name")
		String name;
		/**
		 * A missing Regions element leaves the initialized empty list.
		 */
		@XmlElementWrapper(name = "Regions")
		@XmlElement(name = "Region")
		List<Region> regions = new ArrayList<>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Region {
		/**
		 * A missing Id reads as null; a missing Type or NegativeROA reads as 0, so a region is
		 * positive unless NegativeROA is 1.
		 */
		@XmlAttribute(name = "Id")
		BigInteger id;
		/** 0 freehand, 1 rectangle. */
		@XmlAttribute(name = "Type")
		int type;
		/** 1 marks a region left out of its layer. */
		@XmlAttribute(name = "NegativeROA")
		int negativeRoa;
		@XmlElementWrapper(name = "Vertices")
		@XmlElement(name = "Vertex")
		List<Vertex> vertices = new ArrayList<>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Vertex {
		@XmlAttribute(name = "X")
		double x;
		@XmlAttribute(name = "Y")
		double y;

		/**
		 * JAXB needs this no-argument constructor to unmarshal.
		 */
		Vertex() {
		}

		Vertex(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
}
