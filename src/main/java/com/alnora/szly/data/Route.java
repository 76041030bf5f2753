package com.alnora.szly.data;

import java.util.ArrayList;
import java.util.List;

/** A route of a scene: its points as {lat, lng}, shown from minZoom on. */
public class Route {
	private int id;
	private int minZoom;
	private String name;
	private List<double[]> points = new ArrayList<double[]>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<double[]> getPoints() {
		return points;
	}
}
