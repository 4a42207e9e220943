package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import l0.l_2;

import net.soltelix.libgdxutil.game.Scene;
import net.soltelix.libgdxutil.game.SceneObject;

/**
 * Loads a scene and requests its images as atlases or textures.
 */
public class SceneDefinitionLoader extends j0.b_2<Scene, SceneDefinitionLoader.SceneDefinitionParameter> {
    Scene scene = null;

    public SceneDefinitionLoader(j0.e_2 resolver) {
        super(resolver);
    }

    @Override
    public Array<i0.a_2> a(String fileName, FileHandle file, SceneDefinitionParameter parameter) {
        Array<i0.a_2> deps = new Array<>();
        Array<String> paths = new Array<>();

        // Reuses a scene already parsed. d clears the field, so each new load parses again.
        if (scene == null) {
            String jsonStr = file.readString();
            scene = Scene.createFromJson(jsonStr);
        }

        // each image location is asked for once, as an atlas if packed, else as a texture
        for (SceneObject o : scene.getObjects().values()) {
            if (!o.isNoImg()) {
                if (o.isPacked()) {
                    if (!paths.m(o.getAssetLocation(), false)) {
                        deps.add(new i0.a_2<l_2>(o.getAssetLocation(), l_2.class));
                        paths.add(o.getAssetLocation());
                    }
                } else {
                    if (!paths.m(o.getAssetLocation(), false)) {
                        deps.add(new i0.a_2<Texture>(o.getAssetLocation(), Texture.class));
                        paths.add(o.getAssetLocation());
                    }
                }
            }
        }

        return deps;
    }

    @Override
    public void c(i0.e_2 manager, String fileName,
                  FileHandle file, SceneDefinitionParameter parameter) {
        // Parses again, replacing the scene parsed in a.
        scene = Scene.createFromJson(file.readString());
    }

    @Override
    public Scene d(i0.e_2 manager, String fileName, FileHandle file,
                            SceneDefinitionParameter parameter) {
        // The field is cleared so the next load does not see this scene.
        Scene s = scene;
        scene = null;

        return s;
    }

    public static class SceneDefinitionParameter extends i0.c_2<Scene> {}
}
