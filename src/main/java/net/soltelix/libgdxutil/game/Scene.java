/*
 * Holds one scene read from JSON by Gson: its id, world width, source resolution and a map of
 * scene objects keyed by id. Callers fetch objects or their assets by id, or take all objects
 * sorted for drawing.
 */
package net.soltelix.libgdxutil.game;

import java.util.ArrayList;
import java.util.HashMap;

import com.badlogic.gdx.utils.Disposable;
import com.google.gson.GsonBuilder;

public class Scene {
	String id;
	HashMap<String, SceneObject> objects;
	
	float world_width, source_x_res, source_y_res;
	
	/**
	 * for gson to work, there must be a parameterless constructor
	 */
	public Scene() {
		objects = new HashMap<String, SceneObject>();
	}
	
	/**
	 * Gson uses its default naming, so JSON keys must match the field names as written, such as
	 * world_width or source_x_res.
	 */
	public static Scene createFromJson(String json) {
		return new GsonBuilder().create().fromJson(json, Scene.class);
	}
	
	/**
	 * Returns null for an unknown id; the cast to T is unchecked, so a wrong T fails only where
	 * the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Disposable> T getAsset(String which) {
		if (objects.containsKey(which)) return objects.get(which).<T>getAsset();
		return null;
	}
	
	public String getId() { return id; }
	
	public SceneObject getObject(String which) { return objects.get(which); }
	
	public HashMap<String, SceneObject> getObjects() { return objects; }
	
	/**
	 * Insertion sort into ascending draw order, with ties in ascending id order. Each object scans
	 * the list from the end, recording each slot it must go before, and stops at the first entry
	 * that should precede it. For example, inserting b(2) into [a(1), c(3)] passes c (slot 1),
	 * stops at a, and gives [a, b, c]. With no such entry, or an empty list, it goes to the front.
	 */
	public ArrayList<SceneObject> getOrderedObjects() {
		ArrayList<SceneObject> list = new ArrayList<SceneObject>();
		for (SceneObject o : objects.values()) {
			boolean insert = false;
			int insertLoc = -1;
			for (int i = list.size() - 1; i >= 0; i--) {
				SceneObject refO = list.get(i);
				if (refO.getDrawOrder() < o.getDrawOrder()) {
					insert = true;
					break;
				} else {
					// if the object to insert has the same draw order as the
					// reference object, alphabetize
					if (refO.getDrawOrder() == o.getDrawOrder()) {
						if (refO.getId().compareTo(o.getId()) < 0) {
							insert = true;
							break;
						} else {
							insertLoc = i;
						}
					} else {
						insertLoc = i;
					}
				}
			}

			if (insert) {
				if (insertLoc == -1) {
					list.add(o);
				} else {
					list.add(insertLoc, o);
				}
			} else {
				list.add(0, o);
			}

		}

		return list;
	}
	
	public float getSourceXRes() { return source_x_res; }
	
	public float getSourceYRes() { return source_y_res; }
	
	public float getWorldWidth() { return world_width; }
}
