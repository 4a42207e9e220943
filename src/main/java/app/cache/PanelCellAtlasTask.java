/*
 * Draws a green cell, a gray cell and one white cell per letter, with the letter centred on it,
 * into an offscreen frame buffer. It then saves the pixels as a PNG alongside a matching libGDX
 * texture atlas description in the cache. complete needs a current GL context. It loads the cell
 * regions and then a font sized from the white cell, sizes a square buffer, and draws every cell.
 * It then reads the pixels back into a pixmap, disposes the GL resources and writes both files
 * under one transaction. The fields carry state between these steps, so the helpers rely on that
 * order.
 */
package app.cache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.math.Rectangle;
import utils.Alphabet;
import workingfiles.ConditionalTask;
import workingfiles.TransactionManager;

import java.io.IOException;
import java.util.ArrayList;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Renders the panel cells and the letters into a texture atlas in the cache.
 */
public class PanelCellAtlasTask extends ConditionalTask {
    private final FileHandle pngFile;
    private final String characters;
    private final FileHandle atlasFile;
    private TextureAtlas.AtlasRegion greenCell;
    private TextureAtlas.AtlasRegion grayCell;
    private TextureAtlas.AtlasRegion whiteCell;
    private SpriteBatch batch;
    private TextureAtlas spriteSheet;
    private BitmapFont font;
    private FrameBuffer frameBuffer;
    /**
     * Set by computeAtlasSize; drawCells uses rows as the number of cells per drawn row.
     */
    private int columns, rows;
    private Pixmap pixmap;
    /**
     * Region name to rectangle, with y measured from the top of the image as the atlas file
     * expects.
     */
    private ObjectMap<String, Rectangle> glyphRegions = new ObjectMap<>();

    public PanelCellAtlasTask(TransactionManager cacheManager, int fontSize) {
        super(cacheManager);
        atlasFile = cacheManager.getAssetLoader().resolve("@images/panel_cells.atlas");
        pngFile = atlasFile.parent().child(atlasFile.nameWithoutExtension() + ".png");
        characters = Alphabet.allLetters();
    }

    private static int scale(float cellWidth) {
        // Font size is 80% of the cell width, e.g. a 64-pixel cell gives round(51.2) = 51.
        return Math.round(cellWidth * 0.8f);
    }

    private void drawCells(FrameBuffer frameBuffer) {
        glyphRegions.clear();

        int spriteWidth = whiteCell.getRegionWidth();
        int spriteHeight = whiteCell.getRegionHeight();
        float spriteX = 0;
        float spriteY = frameBuffer.getHeight() - spriteHeight;
        int column = 0;
        // Indexes -2 and -1 are the green and gray cells and 0 onward the letters, named by
        // character code, e.g. 'A' gives char_65.
        for (int i = -2; i < characters.length(); i++) {
            String name;
            TextureAtlas.AtlasRegion image;
            // Non-letter cells draw a space, which leaves them without visible text.
            Character character = ' ';

            if (i == -2) {
                image = greenCell;
                name = "panel_cell_green";
            } else if (i == -1) {
                image = grayCell;
                name = "panel_cell_gray";
            } else {
                image = whiteCell;
                character = characters.charAt(i);
                name = "char_" + (int) character;
            }

            // Wraps after rows cells, moving one cell height down and back to x 0.
            if (column == rows) {
                spriteX = 0;
                spriteY -= spriteHeight;
                column = 0;
            }
            batch.draw(image, spriteX, spriteY);
            // The stored y mirrors spriteY against frameBuffer.getHeight(). The first row is drawn at getHeight()
            // - spriteHeight and recorded at y 0.
            glyphRegions.put(name, new Rectangle(spriteX, frameBuffer.getHeight() - spriteY - spriteHeight, spriteWidth, spriteHeight));

            font.setColor(0.1f, 0.1f, 0.1f, 1f);
            GlyphLayout glyph = new GlyphLayout(font, Character.toString(character));
            float glyphX = spriteX + (spriteWidth - glyph.width) / 2f;
            // The font draws downward from y, so placing the text's top at spriteY plus (height +
            // glyph height) / 2 centres it vertically; a 64-pixel cell and 30-pixel text give an
            // offset of 47.
            float glyphY = spriteY + (spriteHeight + glyph.height) / 2f;
            font.draw(batch, Character.toString(character), glyphX, glyphY);
            spriteX += spriteWidth;
            column++;
        }
    }

    private void writeAtlas() throws IOException {
        String[] atlasLines = buildAtlasLines();
        StringBuilder sb = new StringBuilder();
        for (String line : atlasLines) {
            sb.append(line).append("\n");
        }
        long tid = cacheManager.newTransactionId();
        // Both temp paths share one transaction id, so the atlas file and the image are committed
        // together.
        FileHandle tempAtlasFile = cacheManager.reserveTempPath(tid, this.atlasFile);
        FileHandle tempImgFile = cacheManager.reserveTempPath(tid, this.pngFile);

        tempAtlasFile.writeString(sb.toString(), false);
        PixmapIO.writePNG(tempImgFile, pixmap);

        cacheManager.commitTransaction(tid);
    }

    private String[] buildAtlasLines() {
        ArrayList<String> lines = new ArrayList<>();
        // The leading blank line and the page header follow the libGDX text atlas layout.
        lines.add("");
        lines.add(pngFile.name());
        lines.add("size: " + pixmap.getWidth() + "," + pixmap.getHeight());
        lines.add("format: " + pixmap.getFormat());
        lines.add("filter: Linear,Linear");
        lines.add("repeat: none");
        // Entries come in ObjectMap order rather than drawing order; each region is found by its
        // name line.
        for (ObjectMap.Entry<String, Rectangle> entry : glyphRegions) {
            Rectangle region = entry.value;
            lines.add(entry.key);
            lines.add("  rotate: false");
            lines.add("  xy: " + (int) region.getX() + ", " + (int) region.getY());
            lines.add("  size: " + (int) region.getWidth() + ", " + (int) region.getHeight());
            lines.add("  orig: " + (int) region.getWidth() + ", " + (int) region.getHeight());
            lines.add("  offset: 0, 0");
            lines.add("  index: -1");
        }
        return lines.toArray(new String[lines.size()]);
    }

    private int computeAtlasSize() {
        int spriteWidth = whiteCell.getRegionWidth();
        int spriteHeight = whiteCell.getRegionHeight();

        // With 26 letters and 64x64 cells, there are 28 cells. Columns grow from 1 while columns
        // times height is below rows times width, stopping at 5, and stepping back gives 4 columns
        // of 7 rows.
        rows = characters.length() + 2;
        columns = 1;
        while (columns * spriteHeight < rows * spriteWidth) {
            columns++;
            rows = (characters.length() + 2) / columns;
        }
        columns -= 1;
        rows = (characters.length() + 2) / columns;

        // In that example, the longest side is max(4*64, 7*64) = 448.
        int longestSide = columns * spriteHeight;
        if (rows * spriteWidth > longestSide) {
            longestSide = rows * spriteWidth;
        }

        int atlasSize;
        // Rounds up to 128, 256 or 512, and anything over 512 gets 1024, so 448 gives 512.
        if (longestSide > 128) {
            if (longestSide > 256) {
                if (longestSide > 512) {
                    atlasSize = 1024;
                } else atlasSize = 512;
            } else atlasSize = 256;
        } else atlasSize = 128;

        return atlasSize;
    }

    @Override
    public boolean isComplete() {
        // Only the image is checked, not the atlas file.
        return pngFile.exists();
    }

    private void loadFont() {
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(cacheManager.getAssetStore().resolve("@vector/roboto_bold.ttf"));
        // Scaled from the white cell width, so the letters fit the cells they are drawn on.
        params.size = scale(whiteCell.getRegionWidth());
        params.characters = Alphabet.allLetters();
        params.flip = false;

        // The generator is disposed right away; the font keeps its own texture until font.dispose
        // in complete.
        font = generator.generateFont(params);
        generator.dispose();
        GLTexture texture = font.getRegion().getTexture();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    private void loadCellRegions() {
        // The sheet stays loaded because the cell regions point into its textures; complete
        // disposes it after drawing.
        FileHandle spriteSheetFile = cacheManager.getAssetStore().resolve("@images/misc/packed.atlas");
        spriteSheet = new TextureAtlas(spriteSheetFile);

        greenCell = spriteSheet.findRegion("panel_cell_green");
        grayCell = spriteSheet.findRegion("panel_cell_gray");
        whiteCell = spriteSheet.findRegion("panel_cell_white");
        GLTexture texture = whiteCell.getTexture();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    private FrameBuffer createFrameBuffer() {
        int atlasSize = computeAtlasSize();
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, atlasSize, atlasSize, false);

        Matrix4 mat = new Matrix4();
        // The projection matches the buffer in pixels, with the origin at the bottom left, which
        // drawCells assumes.
        mat.setToOrtho2D(0, 0, atlasSize, atlasSize);
        batch = new SpriteBatch();
        batch.setProjectionMatrix(mat);
        batch.enableBlending();

        return frameBuffer;
    }

    @Override
    public void complete() throws IOException {
        loadCellRegions();
        loadFont();

        frameBuffer = createFrameBuffer();
        frameBuffer.begin();
        // Clearing to transparent black leaves the space between and around cells transparent in
        // the PNG.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        drawCells(frameBuffer);
        batch.end();

        // Read while the buffer is still bound. Flipping puts the top row first, matching the
        // top-based y values in glyphRegions.
        byte[] pixelBytes = ScreenUtils.getFrameBufferPixels(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), true);
        pixmap = new Pixmap(frameBuffer.getWidth(), frameBuffer.getHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixelBytes, 0, pixmap.getPixels(), pixelBytes.length);
        frameBuffer.end();

        // The pixels are already in the pixmap, so the GL resources can be released before the
        // files are written.
        font.dispose();
        batch.dispose();
        spriteSheet.dispose();
        frameBuffer.dispose();

        writeAtlas();
        // Disposed only after writeAtlas has encoded it into the PNG.
        pixmap.dispose();
    }
}
