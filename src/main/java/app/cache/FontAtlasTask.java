/*
 * Turns a TrueType font from the asset store into a bitmap font, scaled to the back buffer width,
 * and writes its .fnt file and page images into the cache. complete packs the glyphs into
 * PixmapPacker pages and wraps each page in a texture to build a BitmapFont. It then writes the
 * pages and the font description into a temp directory reserved under one transaction and commits
 * it. isComplete reports only whether the .fnt file exists.
 */
package app.cache;

import com.badlogic.gdx.tools.bmfont.BitmapFontWriter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Array;
import utils.Alphabet;
import workingfiles.ConditionalTask;
import workingfiles.TransactionManager;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Generates a bitmap font from a TrueType font and writes it to the cache.
 */
public class FontAtlasTask extends ConditionalTask {
    private final FileHandle fontFile, fntFile, pngFile;
    private final int fontSize;
    /**
     * Defaults to Alphabet.allLetters(); setCharacters must be called before complete to change
     * the glyph set.
     */
    private String characters;

    public FontAtlasTask(TransactionManager cacheManager, String fontPath, String atlasPath, int intendedFontSize) {
        super(cacheManager);
        this.fontFile = cacheManager.getAssetStore().resolve(fontPath);
        fntFile = cacheManager.getAssetLoader().resolve(atlasPath);
        // The .fnt name with its extension replaced, e.g. x.fnt gives x.png; its base name is also
        // the prefix of the written page images.
        this.pngFile = fntFile.parent().child(fntFile.nameWithoutExtension() + ".png");
        this.fontSize = intendedFontSize;
        setCharacters(Alphabet.allLetters());
    }

    private static int scaleToScreen(int fontSize) {
        // Scales against a 1920-pixel reference width; size 40 on a 1280-wide back buffer gives
        // round(26.67) = 27.
        return Math.round(fontSize * Gdx.app.getGraphics().getBackBufferWidth() / 1920f);
    }

    private static int pickAtlasSize() {
        // Returns the smallest of 128, 256, 512 and 1024 above 512 scaled by width/1920. A width
        // of 1080 gives 288 and so 512, and a width of 1920 gives 512 and so 1024. At 3840 or
        // more, the limit itself is returned, e.g. 4000 gives 1067.
        int lowerLimit = Math.round(512f * Gdx.app.getGraphics().getBackBufferWidth() / 1920f);
        for (int rank : new int[] {128, 256, 512, 1024}) {
            if (lowerLimit < rank) {
                return rank;
            }
        }
        return lowerLimit;
    }

    @Override
    public boolean isComplete() {
        return fntFile.exists();
    }

    @Override
    public void complete() throws IOException {
        // generate
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);

        int rank = pickAtlasSize();

        // Square pages of the chosen size with 2 pixels of padding between glyphs.
        final PixmapPacker packer = new PixmapPacker(rank, rank, Pixmap.Format.RGBA8888, 2, false);
        params.size = scaleToScreen(fontSize);
        params.characters = characters;
        params.flip = false;
        params.packer = packer;
        FreeTypeFontGenerator.FreeTypeBitmapFontData fontData = generator.generateData(params);

        Array<PixmapPacker.Page> textureArray = packer.getPages();
        Array<TextureRegion> regions = new Array<>();
        for (PixmapPacker.Page page : textureArray) {
            // Arguments mean no mipmaps, pixmap not disposed by the data, managed texture; the
            // override below instead disposes the page pixmap when the texture is disposed.
            Texture texture = new Texture(new PixmapTextureData(page.getPixmap(), page.getPixmap().getFormat(), false, false, true)) {
                @Override
                public void dispose() {
                    super.dispose();
                    getTextureData().consumePixmap().dispose();
                }
            };
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            regions.add(new TextureRegion(texture));
        }
        // The font is built only so that its data can be passed to writeFont.
        BitmapFont font = new BitmapFont(fontData, regions, false);

        // generate image
        BitmapFontWriter.setOutputFormat(BitmapFontWriter.OutputFormat.Text);
        long tId = cacheManager.newTransactionId();
        FileHandle newAtlasDir = cacheManager.reserveTempDirectory(tId, this.fntFile.parent());
        FileHandle newFntFile = newAtlasDir.child(this.fntFile.name());
        // Returns the written image file names, which writeFont records as the font's page
        // references.
        String[] imagePaths = BitmapFontWriter.writePixmaps(packer.getPages(), newAtlasDir, pngFile.nameWithoutExtension());
        // Size in FontInfo is recomputed with the same scaling as params.size, so the written
        // header matches the rendered glyphs.
        BitmapFontWriter.writeFont(font.getData(), imagePaths, newFntFile, new BitmapFontWriter.FontInfo(fontFile.path(), scaleToScreen(fontSize)), 1, 1);

        // The .fnt file and its page images are committed under one transaction id.
        cacheManager.commitTransaction(tId);

        generator.dispose();
        packer.dispose();
    }

    public void setCharacters(String characters) {
        this.characters = characters;
    }
}
