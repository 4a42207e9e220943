package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader extends j0.b_2<Properties, PropertiesLoader.PropertiesParameter> {
    public class PropertiesParameter extends i0.c_2<Properties> {
    }

    Properties properties;

    public PropertiesLoader(j0.e_2 resolver) {
        super(resolver);
    }

    @Override
    public Array<i0.a_2> a(String fileName, FileHandle file, PropertiesParameter parameter) {
        return null;
    }

    @Override
    public void c(i0.e_2 manager, String fileName, FileHandle file, PropertiesParameter parameter) {
        properties = null;

        properties = new Properties();
        // On a read failure the trace is printed and d still returns the Properties object,
        // possibly empty.
        try {
            properties.loadFromXML(file.read());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Properties d(i0.e_2 manager, String fileName, FileHandle file, PropertiesParameter parameter) {
        // Handed over once, then cleared for the next load.
        Properties props = properties;
        properties = null;
        return props;
    }
}
