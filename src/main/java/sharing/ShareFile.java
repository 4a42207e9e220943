/*
 * Captures the back buffer into a Pixmap, writes it as a PNG to a new temporary file, and returns
 * that file.
 */
package sharing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

/**
 * The image that goes with a share: what the screen shows, as a PNG file.
 */
public class ShareFile {
    public static FileHandle create() {
        Pixmap shot = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        FileHandle file = FileHandle.tempFile("share");
        PixmapIO.writePNG(file, shot);
        // The pixmap holds native memory, so it is disposed once the PNG is written.
        shot.dispose();
        return file;
    }
}
