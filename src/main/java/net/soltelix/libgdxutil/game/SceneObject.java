/*
 * Describes one scene element, filled from JSON by Gson, and turns it into a scene2d Button or
 * Image. Both builders get their texture through getTextureRegion. That method asks getAsset for
 * the asset loaded in DirectedGame's asset manager, so the asset must be loaded first. Each
 * builder then copies the object's id, bounds and draw order onto the new actor.
 */
package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SceneObject {
	boolean 	packed,
				noimg,
				h_flip,
				v_flip,
				res;
	int draw_order;
	
	float 
			x,
			y,
			width,
			height,
			pixel_width,
			pixel_height;
	
	String 
			id,
			lang,
			asset;
	
	/**
	 * These defaults survive when the JSON omits the keys, because Gson calls the no-arg
	 * constructor. An empty string means no scene ref, no image ref, or the Image target class.
	 */
	String sref = "", iref = "", target_class = "";
	
	public SceneObject() { };
	
	public com.badlogic.gdx.scenes.scene2d.ui.Button genButton() {
		com.badlogic.gdx.scenes.scene2d.ui.Button button;
		// Packed objects take a region from a texture atlas, named by iref when it is set and by
		// id otherwise; other objects use the whole texture.
		if (isPacked()) {
			TextureAtlas a = getAsset();
			if (isImageRef()) {
				button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(a.findRegion(iref)));
			} else {
				button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(a.findRegion(id)));	
			}
		} else {
			button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(getTextureRegion())); 
		}
		
		button.setName(id);
		button.setBounds(x, y, width, height);				
		// Puts the origin at the centre, so rotation and scaling act around the middle of the
		// actor.
		button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
		
		button.setZIndex(draw_order);
		
		return button;
	}
	
	public com.badlogic.gdx.scenes.scene2d.ui.Image genImage() {
		com.badlogic.gdx.scenes.scene2d.ui.Image image;
		
		TextureRegion t = getTextureRegion();
		image = new com.badlogic.gdx.scenes.scene2d.ui.Image(t);
		image.setName(id);

		image.setBounds(x, y, width, height);
		
		image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
		
		image.setZIndex(draw_order);
		
		return image;
	}
	
	/**
	 * @return get SceneObject asset
	 */
	@SuppressWarnings("unchecked")
	public <T extends Disposable> T getAsset() {
		// Compares asset paths by equals, not identity. Returns null when the path is not loaded,
		// and the unchecked cast makes a wrong T fail only where the result is used.
		if (DirectedGame.getAssetManager().getAssetNames().contains(asset, false)) return (T) DirectedGame.getAssetManager().get(asset);
		return null;
	}

	public String getAssetLocation() { return asset; }
	
	public com.badlogic.gdx.math.Rectangle getBounds() { return new com.badlogic.gdx.math.Rectangle(x, y, width, height);	}
	
	public com.badlogic.gdx.math.Vector2 getCoords() { return new com.badlogic.gdx.math.Vector2(x, y); }

	public int getDrawOrder() { return draw_order; }
	
	public float getHeight() {return height; }
	
	public String getId() { return id; }
	
	public String getImageRef() { return iref; }
	
	public boolean hasRef() {
		return hasSceneRef() || isImageRef();
	}
	
	public String getLang() { return lang; }
	
	public float getPixelHeight() { return pixel_height; }
	
	public float getPixelWidth() { return pixel_width; }
	
	public String getSceneRef() { return sref; }
	
	/**
	 * Only the exact string btn gives Button; any other value, including the empty default, gives
	 * Image.
	 */
	public Class getTargetClass() { return target_class.equals("btn") ? com.badlogic.gdx.scenes.scene2d.ui.Button.class : com.badlogic.gdx.scenes.scene2d.ui.Image.class; }
	
	public TextureRegion getTextureRegion() {
		TextureRegion tr;
		if (isPacked()) {
			TextureAtlas a = getAsset();
			if (isImageRef()) {
				// findRegion returns null when the atlas holds no region of that name.
				tr = a.findRegion(iref);
			} else {
				tr = a.findRegion(id);
			}			
		} else {
			// An unpacked asset must be a Texture; the region covers all of it.
			tr = new TextureRegion((Texture) getAsset());
		}

		return tr;
	}
	
	public float getWidth() { return width; }
	
	public float getX() { return x; }
	
	public float getY() { return y; }
	
	public boolean hFlip() {return h_flip; }
	
	public boolean hasSceneRef() { return !sref.equals(""); }
	
	public boolean isImageRef() { return !iref.equals(""); }
	
	public boolean isNoImg() { return noimg; }
	
	public boolean isPacked() { return packed; }
	
	public boolean isReserved() { return res; }

	/**
	 * Copies the rectangle's values, so later changes to bounds do not affect this object.
	 */
	public void setBounds(com.badlogic.gdx.math.Rectangle bounds) {
		this.x = bounds.x;
		this.y = bounds.y;
		this.width = bounds.width;
		this.height = bounds.height;
	}
	
	@Override
	public String toString() { return id; }
	
	public boolean vFlip() { return v_flip; }
	
	/**
	 * Copies every field; the strings are shared references, and the numbers and flags are copied
	 * by value.
	 */
	public SceneObject(SceneObject o) {
		this();
		this.id = o.id;
		this.lang = o.lang;
		this.asset = o.asset;
		this.sref = o.sref;
		this.iref = o.iref;
		this.target_class = o.target_class;
		this.packed = o.packed;
		this.noimg = o.noimg;
		this.h_flip = o.h_flip;
		this.v_flip = o.v_flip;
		this.res = o.res;
		
		this.x = o.x;
		this.y = o.y;
		this.width = o.width;
		this.height = o.height;
		
		this.pixel_width = o.pixel_width;
		this.pixel_height = o.pixel_height;
		this.draw_order = o.draw_order;
	}
	
	
	
}
