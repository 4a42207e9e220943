/*
 * Loads a Scene from a JSON file and declares every image its objects use as a dependency, so the
 * asset manager loads those atlases and textures before the scene finishes. The manager calls
 * getDependencies, then loadAsync, then loadSync, and the scene field spans all three. The JSON is
 * parsed in getDependencies to list images and parsed again in loadAsync.
 */
package net.soltelix.libgdxutil.file.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import net.soltelix.libgdxutil.game.Scene;
import net.soltelix.libgdxutil.game.SceneObject;

public class SceneDefinitionLoader extends com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader<Scene, SceneDefinitionLoader.SceneDefinitionParameter> {
    /**
     * Holds the parsed scene between phases. It is null between loads.
     */
    Scene scene = null;

    public SceneDefinitionLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, FileHandle file, SceneDefinitionParameter parameter) {
        Array<com.badlogic.gdx.assets.AssetDescriptor> deps = new Array<>();
        // Locations already requested. Passing false to contains compares with equals, so equal
        // strings from different objects count as duplicates.
        Array<String> paths = new Array<>();

        // Reuses a scene already parsed. loadSync clears the field, so each new load parses again.
        if (scene == null) {
            String jsonStr = file.readString();
            scene = Scene.createFromJson(jsonStr);
        }

        // each image location is asked for once, as an atlas if packed, else as a texture
        for (SceneObject o : scene.getObjects().values()) {
            // Objects flagged as having no image add no dependency.
            if (!o.isNoImg()) {
                if (o.isPacked()) {
                    // The seen list is shared by both branches, so if one object uses a location
                    // as packed and another uses it unpacked, only the kind met first in the map's
                    // iteration is requested.
                    if (!paths.contains(o.getAssetLocation(), false)) {
                        deps.add(new com.badlogic.gdx.assets.AssetDescriptor<TextureAtlas>(o.getAssetLocation(), TextureAtlas.class));
                        paths.add(o.getAssetLocation());
                    }
                } else {
                    if (!paths.contains(o.getAssetLocation(), false)) {
                        deps.add(new com.badlogic.gdx.assets.AssetDescriptor<Texture>(o.getAssetLocation(), Texture.class));
                        paths.add(o.getAssetLocation());
                    }
                }
            }
        }

        // Empty, not null, when no object needs an image.
        return deps;
    }

    @Override
    public void loadAsync(com.badlogic.gdx.assets.AssetManager manager, String fileName,
                  FileHandle file, SceneDefinitionParameter parameter) {
        // Parses again, replacing the scene parsed in getDependencies.
        scene = Scene.createFromJson(file.readString());
    }

    @Override
    public Scene loadSync(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file,
                            SceneDefinitionParameter parameter) {
        Scene s = scene;
        // Clearing lets the next getDependencies parse its own file instead of reusing this scene.
        scene = null;

        return s;
    }

    /**
     * Static, so it can be created without a loader instance.
     */
    public static class SceneDefinitionParameter extends com.badlogic.gdx.assets.AssetLoaderParameters<Scene> {}
}
