/*
 * An asynchronous AssetManager loader that turns a bitmap font data file into a BitmapFont.
 * getDependencies parses the file, keeps the result in the data field, and names either the atlas
 * or each page texture. The manager loads those dependencies, then calls loadSync, which builds
 * the font from an atlas region or from the page textures. A loader instance therefore handles one
 * font at a time between those two calls.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;


import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Builds a font from its data file. Its dependencies are either one atlas or one texture per page.
 */
public class FontLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader<com.badlogic.gdx.graphics.g2d.BitmapFont, FontLoader.FontParameter> {
    /**
     * Set in getDependencies and read in loadSync, so getDependencies must run first for the same file.
     */
    com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData data;

    /**
     * Every use checks for a null parameter first, so a load without one still works.
     */
    public static class FontParameter extends com.badlogic.gdx.assets.AssetLoaderParameters<com.badlogic.gdx.graphics.g2d.BitmapFont> {
        // passed to the font data as its flip flag
        public boolean flip = false;
        /**
         * mipMaps and the two filters apply only to page textures loaded on their own, never to an
         * atlas.
         */
        public boolean mipMaps = false;
        public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
        public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
        /**
         * When set, getDependencies takes this data as given: it parses no file, requests nothing
         * and does not apply flip.
         */
        public com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData preloaded = null;
        /**
         * Asset path of a TextureAtlas. When set, the font's page is looked up there as a region
         * instead of being loaded as textures.
         */
        public String atlasPath = null;
    }

    public FontLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, FileHandle file, FontParameter parameter) {
        Array<com.badlogic.gdx.assets.AssetDescriptor> deps = new Array<>();

        if (parameter != null && parameter.preloaded != null) {    // preloaded font data
            data = parameter.preloaded;
            return deps;
        }

        // create the font data, but don't set the textures, they're still null
        data = new com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData(file, parameter != null ? parameter.flip : false);

        // if the font belongs to an atlas, only the atlas is asked for
        // if there is no atlas, each page texture is asked for
        if (parameter != null && parameter.atlasPath != null) {
            // The descriptor is keyed by atlasPath, the same string loadSync later passes to
            // manager.get.
            com.badlogic.gdx.assets.AssetDescriptor<TextureAtlas> descriptor =
                    new com.badlogic.gdx.assets.AssetDescriptor<>(parameter.atlasPath, TextureAtlas.class);
            deps.add(descriptor);
            return deps;
        }

        // Each page path from the parsed data becomes one texture dependency, so a font with two
        // pages requests two textures.
        for (int i = 0; i < data.getImagePaths().length; i++) {
            String path = data.getImagePath(i);

            FileHandle resolved = null;
            // Page textures are resolved with the font file's own file type, so they come from the
            // same storage.
            switch (file.type()) {
                case Classpath:
                    resolved = Gdx.files.classpath(path);
                    break;
                case Internal:
                    resolved = Gdx.files.internal(path);
                    break;
                case External:
                    resolved = Gdx.files.external(path);
                    break;
                case Absolute:
                    resolved = Gdx.files.absolute(path);
                    break;
                case Local:
                    resolved = Gdx.files.local(path);
                    break;
            }

            // Without a parameter the texture keeps the libGDX TextureParameter defaults.
            com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter params = new com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter();
            // The mipmap flag and filters are copied alike onto every page texture's parameters.
            if (parameter != null) {
                params.genMipMaps = parameter.mipMaps;
                params.minFilter = parameter.minFilter;
                params.magFilter = parameter.magFilter;
            }
            deps.add(new com.badlogic.gdx.assets.AssetDescriptor<Texture>(resolved, Texture.class, params));
        }
        return deps;
    }

    @Override
    public com.badlogic.gdx.graphics.g2d.BitmapFont loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file,
                            FontParameter parameter) {
        // a font from an atlas takes its region from the atlas
        // if there is no atlas, the font is built from its page textures
        com.badlogic.gdx.graphics.g2d.BitmapFont font;
        // This is the same atlasPath check as in getDependencies, so the branch taken here matches
        // what was requested.
        if (parameter != null && parameter.atlasPath != null) {
            // The atlas is already loaded here, because the manager finishes a task's dependencies
            // before calling loadSync.
            TextureAtlas atlas = manager.get(parameter.atlasPath, TextureAtlas.class);

            // The region name is the first page file's name without extension; "font.png" looks up
            // region "font".
            String regionName = file.sibling(data.imagePaths[0]).nameWithoutExtension().toString();

            // findRegion gives null when no region has that name.
            TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);

            // A missing region fails the load instead of building a font without pages.
            if (region == null) {
                throw new GdxRuntimeException("Could not find font region " + regionName + " in atlas " + parameter.atlasPath);
            }

            // The font is built from the font file and the single region; the data field serves
            // here only for the region name.
            font = new com.badlogic.gdx.graphics.g2d.BitmapFont(file, region);
        } else {
            // With two pages the array gets two regions, page 0 first, in the order of the data's
            // image paths.
            int pageCount = data.getImagePaths().length;
            Array<TextureRegion> regions = new Array<TextureRegion>(pageCount);

            // every page texture is taken from the manager
            for (int i = 0; i < pageCount; i++) {
                // Paths must match those requested in getDependencies, or the manager has no texture under that
                // name.
                regions.add(new TextureRegion(manager.get(data.getImagePath(i), Texture.class)));
            }

            // The true flag is BitmapFont's integer option, which rounds glyph positions to whole
            // pixels.
            font = new com.badlogic.gdx.graphics.g2d.BitmapFont(data, regions, true);
        }

        return font;
    }

    /**
     * Left empty: parsing already happened in getDependencies, and building the font needs the
     * textures that loadSync gets.
     */
    @Override
    public void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName,
                  FileHandle file, FontParameter parameter) {}
}
