package com.alnora.szly.happytour.utils;

import com.alnora.szly.data.Route;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHandler {
	/**
	 * Reads a route.txt: one route a line, "name|lat,lng;lat,lng;...". Blank lines are skipped;
	 * null when the file can't be read.
	 */
	public static List<Route> parseRoutesInfoNew(String path) {
		List<Route> routes = new ArrayList<Route>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "utf-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) {
						continue;
					}
					String[] parts = line.split("\\|");
					Route route = new Route();
					route.setName(parts[0]);
					if (parts.length > 1) {
						for (String point : parts[1].split(";")) {
							String[] latLng = point.split(",");
							route.getPoints().add(new double[] { Double.parseDouble(latLng[0].trim()),
									Double.parseDouble(latLng[1].trim()) });
						}
					}
					routes.add(route);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return routes;
	}
}
