package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import j0.p_2;

import l0.l_2;
import l0.m_2;

/**
 * Builds a font from its data file. Its dependencies are either one atlas or one texture per page.
 */
public class TextureLoader extends j0.b_2<l0.b_2, TextureLoader.TextureParameter> {
    /**
     * Set in a and read in d, so a must run first for the same file.
     */
    l0.b_2.a_2 data;

    public static class TextureParameter extends i0.c_2<l0.b_2> {
        // passed to the font data as its flip flag
        public boolean generateMipMaps = false;
        public boolean mipMaps = false;
        public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
        public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
        public l0.b_2.a_2 preloaded = null;
        public String atlasPath = null;
    }

    public TextureLoader(j0.e_2 resolver) {
        super(resolver);
    }

    @Override
    public Array<i0.a_2> a(String fileName, FileHandle file, TextureParameter parameter) {
        Array<i0.a_2> deps = new Array<>();

        if (parameter != null && parameter.preloaded != null) {    // preloaded font data
            data = parameter.preloaded;
            return deps;
        }

        // create the font data, but don't set the textures, they're still null
        data = new l0.b_2.a_2(file, parameter != null ? parameter.generateMipMaps : false);

        // if the font belongs to an atlas, only the atlas is asked for
        // if there is no atlas, each page texture is asked for
        if (parameter != null && parameter.atlasPath != null) {
            i0.a_2<l_2> descriptor =
                    new i0.a_2<>(parameter.atlasPath, l_2.class);
            deps.add(descriptor);
            return deps;
        }

        for (int i = 0; i < data.H().length; i++) {
            String path = data.G(i);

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

            // Without a parameter the texture keeps the p_2.b_2 defaults.
            p_2.b_2 params = new p_2.b_2();
            if (parameter != null) {
                params.c = parameter.mipMaps;
                params.f = parameter.minFilter;
                params.g = parameter.magFilter;
            }
            deps.add(new i0.a_2<Texture>(resolved, Texture.class, params));
        }
        return deps;
    }

    @Override
    public l0.b_2 d(i0.e_2 manager, String fileName, FileHandle file,
                            TextureParameter parameter) {
        // a font from an atlas takes its region from the atlas
        // if there is no atlas, the font is built from its page textures
        l0.b_2 font;
        if (parameter != null && parameter.atlasPath != null) {
            l_2 atlas = manager.I(parameter.atlasPath, l_2.class);

            // The region name is the first page file's name without extension; "font.png" looks up
            // region "font".
            String regionName = file.sibling(data.k[0]).nameWithoutExtension().toString();

            l_2.a_2 region = atlas.D(regionName);

            // A missing region fails the load instead of building a font without pages.
            if (region == null) {
                throw new GdxRuntimeException("Could not find font region " + regionName + " in atlas " + parameter.atlasPath);
            }

            font = new l0.b_2(file, region);
        } else {
            int pageCount = data.H().length;
            Array<m_2> regions = new Array<m_2>(pageCount);

            // every page texture is taken from the manager
            for (int i = 0; i < pageCount; i++) {
                // Paths must match those requested in a, or the manager has no texture under that
                // name.
                regions.add(new m_2(manager.I(data.G(i), Texture.class)));
            }

            font = new l0.b_2(data, regions, true);
        }

        return font;
    }

    @Override
    public void c(i0.e_2 manager, String fileName,
                  FileHandle file, TextureParameter parameter) {}
}
