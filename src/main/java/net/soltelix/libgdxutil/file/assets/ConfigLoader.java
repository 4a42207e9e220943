package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class ConfigLoader extends j0.b_2<e5.a_2.b_2, ConfigLoader.ConfigParameter> {
    public class ConfigParameter extends i0.c_2<e5.a_2.b_2> {
    }

    e5.a_2.b_2 config;

    public ConfigLoader(j0.e_2 resolver) {
        super(resolver);
    }

    @Override
    public Array<i0.a_2> a(String fileName, FileHandle file, ConfigParameter parameter) {
        return null;
    }

    @Override
    public void c(i0.e_2 manager, String fileName, FileHandle file, ConfigParameter parameter) {
        // Parsed from the file's text.
        config = new e5.a_2.b_2().e(file.readString());
    }

    @Override
    public e5.a_2.b_2 d(i0.e_2 manager, String fileName, FileHandle file, ConfigParameter parameter) {
        // Handed over once, then cleared for the next load.
        e5.a_2.b_2 vm = config;
        config = null;
        return vm;
    }
}
