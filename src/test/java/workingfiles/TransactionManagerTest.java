/*
 * Tests that a fresh TransactionManager's cleanup keeps what an earlier manager committed into the
 * game's cache. It also checks that cleanup deletes files no manager recorded, along with their
 * folders, and drops the temp file of a transaction that never committed. A headless libGDX
 * application runs once for the whole class, with Gdx.files proxied so that local files land in a
 * JUnit temporary folder. DirectedGame.create runs before any test asks it for the cache folder,
 * and each test then starts from an emptied cache.
 */
package workingfiles;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.soltelix.libgdxutil.game.DirectedGame;

/**
 * A new TransactionManager stands for the next start of the game: it reads back what the last one
 * left in the cache.
 */
public class TransactionManagerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static HeadlessApplication app;
    private FileHandle cache;

    @BeforeClass
    public static void startGame() {
        app = new HeadlessApplication(new ApplicationAdapter() {
        });
        // The real Files is kept before Gdx.files is replaced, so every call other than local can
        // still be forwarded to it.
        Files files = Gdx.files;
        // Local files go to a temporary folder instead of the working directory.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> method.getName().equals("local")
                        ? new FileHandle(new File(tmp.getRoot(), (String) args[0])) : method.invoke(files, args));
        // Runs after the proxy is installed, so whatever DirectedGame sets up under local files
        // goes into the temporary folder.
        new DirectedGame().create();
    }

    @AfterClass
    public static void stopGame() {
        app.exit();
    }

    @Before
    public void emptyCache() {
        // mkdirs comes first because on the first test the cache folder may not exist yet;
        // emptyDirectory(false) then deletes subfolders as well as files, leaving the folder
        // itself.
        cache = DirectedGame.getCacheFiles();
        cache.mkdirs();
        cache.emptyDirectory(false);
    }

    @Test
    public void committedFilesAreKeptAndUnrecordedOnesRemoved() throws Exception {
        FileHandle source = new FileHandle(tmp.newFile());
        source.writeString("progress", false);
        FileHandle committed = cache.child("classic/puzzles/es.dat");
        // One manager commits and a second one cleans up, which stands for a restart that reads
        // back the record the first one left.
        new TransactionManager().copyAndCommit(source, committed);
        // libGDX creates the missing parent folders classic/en/fonts when the file is written, so
        // cleanup has a whole unrecorded branch to remove.
        FileHandle stray = cache.child("classic/en/fonts/stray.fnt");
        stray.writeString("not recorded", false);

        new TransactionManager().cleanup();

        assertEquals("progress", committed.readString());
        assertFalse(stray.exists());
        assertFalse(cache.child("classic/en").exists());
    }

    @Test
    public void interruptedTransactionIsDiscarded() throws Exception {
        TransactionManager interrupted = new TransactionManager();
        long id = interrupted.newTransactionId();
        FileHandle target = cache.child("version.json");
        FileHandle temp = interrupted.reserveTempPath(id, target);
        temp.writeString("half written", false);
        // Proves the temp file was really in place, so the checks after cleanup show a deletion
        // and not a file that was never made.
        assertEquals(1, cache.list(".cch").length);

        new TransactionManager().cleanup();

        assertFalse(temp.exists());
        // Nothing was committed, so the target must not appear from the discarded temp file.
        assertFalse(target.exists());
        assertEquals(0, cache.list(".cch").length);
    }
}
