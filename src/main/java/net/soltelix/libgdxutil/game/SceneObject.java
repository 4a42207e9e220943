package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.n_2;
import com.badlogic.gdx.utils.j_2;

import l0.l_2;
import l0.m_2;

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
	 * Empty defaults survive Gson's no-arg construction, so the equals checks below work when a
	 * field is absent from JSON.
	 */
	String sref = "", iref = "", target_class = "";
	
	public SceneObject() { };
	
	public c1.a_2 genButton() {
		c1.a_2 button;
		if (isPacked()) {
			l_2 a = getAsset();
			if (isImageRef()) {
				button = new c1.a_2(new d1.j_2(a.D(iref)));
			} else {
				button = new c1.a_2(new d1.j_2(a.D(id)));	
			}
		} else {
			button = new c1.a_2(new d1.j_2((m_2) getAsset())); 
		}
		
		button.i0(id);
		button.f0(x, y, width, height);				
		button.j0(button.L() / 2, button.B() / 2);
		
		button.w0(draw_order);
		
		return button;
	}
	
	public c1.d_2 genImage() {
		c1.d_2 image;
		
		m_2 t = getTextureRegion();
		image = new c1.d_2(t);
		image.i0(id);

		image.f0(x, y, width, height);
		
		image.j0(image.L() / 2, image.B() / 2);
		
		image.w0(draw_order);
		
		return image;
	}
	
	/**
	 * @return get SceneObject asset
	 */
	@SuppressWarnings("unchecked")
	public <T extends j_2> T getAsset() {
		// Null unless the check on this path passes; the cast is unchecked, so a wrong T fails at
		// the caller's assignment.
		if (DirectedGame.getAssetManager().M().m(asset, false)) return (T) DirectedGame.getAssetManager().H(asset);
		return null;
	}

	public String getAssetLocation() { return asset; }
	
	public x0.l_2 getBounds() { return new x0.l_2(x, y, width, height);	}
	
	public x0.m_2 getCoords() { return new x0.m_2(x, y); }

	public int getDrawOrder() { return draw_order; }
	
	public float getHeight() {return height; }
	
	public String getId() { return id; }
	
	public String getImageRef() { return iref; }
	
	/**
	 * True when either a scene ref or an image ref is set, not only an image ref.
	 */
	public boolean getIref() {
		return hasSceneRef() || isImageRef();
	}
	
	public String getLang() { return lang; }
	
	public float getPixelHeight() { return pixel_height; }
	
	public float getPixelWidth() { return pixel_width; }
	
	public String getSceneRef() { return sref; }
	
	/**
	 * Only the exact string "btn" selects the button class; anything else, including the empty
	 * default, selects the image class.
	 */
	public Class getTargetClass() { return target_class.equals("btn") ? c1.a_2.class : c1.d_2.class; }
	
	/**
	 * For packed assets iref, when set, replaces id as the lookup key.
	 */
	public m_2 getTextureRegion() {
		m_2 tr;
		if (isPacked()) {
			l_2 a = getAsset();
			if (isImageRef()) {
				tr = a.D(iref);
			} else {
				tr = a.D(id);
			}			
		} else {
			tr = new m_2((n_2) getAsset());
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

	public void setBounds(x0.l_2 bounds) {
		this.x = bounds.j;
		this.y = bounds.k;
		this.width = bounds.l;
		this.height = bounds.m;
	}
	
	@Override
	public String toString() { return id; }
	
	public boolean vFlip() { return v_flip; }
	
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
