package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * Registry of named constructors and of the entities built with them. dispose() frees both.
 */
public class BaseWorld<T extends BaseEntity> implements Disposable {

    /**
     * A constructor which creates instances of BaseEntity with the specified parameters
     * @param <T> type of the created entities
     */

    public static abstract class Constructor<T extends BaseEntity> implements Disposable {
        public Model model = null;

        public abstract T construct(float x, float y, float z);
        public abstract T construct(Matrix4 transform);
    }

    private final ObjectMap<String, Constructor<T>> constructors = new ObjectMap<>();
    protected final Array<T> entities = new Array<>();
    private final Array<Model> models = new Array<>();

    /**
     * Add constructor for creating new instances
     * @param id ID used to create new instances for future reference
     * @param constructor
     */

    public void addConstructor(final String id, final Constructor<T> constructor) {
        // Reusing an id replaces the earlier constructor, which this map then no longer disposes.
        // Models are de-duplicated by identity.
        constructors.put(id, constructor);
        if ((constructor.model != null) && !models.contains(constructor.model, true))
            models.add(constructor.model);
    }

    /**
     * Get the constructor registered under an ID
     * @param id ID the constructor was added with
     * @return constructor
     */

    public Constructor<T> getConstructor(final String id) {
        return constructors.get(id);
    }

    /**
     * Add new instance
     * @param entity instance to be added
     */

    public void add(final T entity) {
        entities.add(entity);
    }

    /**
     * Create and add a new instance using the constructor registered under the ID
     * @param type ID of constructor to use for creating new instances
     * @param x position along x direction
     * @param y position along y direction
     * @param z position along z direction
     * @return new instance
     */
    public T add(final String type, final float x, final float y, final float z) {
        // An unregistered type gives null from get(), so construct() throws a
        // NullPointerException.
        final T entity = constructors.get(type).construct(x, y, z);
        add(entity);
        return entity;
    }

    /**
     * Create and add a new instance using the constructor registered under the ID
     * @param type ID of constructor to use for creating new instances
     * @param transform
     * @return new instance
     */
    public T add(final String type, final Matrix4 transform) {
        final T entity = constructors.get(type).construct(transform);
        add(entity);
        return entity;
    }

    public void render(final ModelBatch batch, final Environment lights) {
        render(batch, lights, entities);
    }

    public void render(final ModelBatch batch, final Environment lights, final Iterable<T> entities) {
        // With no lights, only entities whose shadow flag is set are rendered.
        if (lights == null) {
            for (final T e : entities) if (e.shadow)
                batch.render(e.modelInstance, lights);
        } else {
            for (final T e : entities) {
                batch.render(e.modelInstance, lights);
            }
        }
    }

    public void render(final ModelBatch batch, final Environment lights, final T entity) {
        batch.render(entity.modelInstance, lights);
    }

    @SuppressWarnings("unused")
    public void update() {
    }

    /**
     * Entities are disposed before the constructors whose shapes they were built from. Models are
     * only removed from the list and are not disposed.
     */
    public void dispose() {
        for(int i = 0; i < entities.size;++i)
            entities.get(i).dispose();
        entities.clear();
        Constructor<T> c;
        for (Iterator<Constructor<T>> iterator = constructors.values().iterator(); iterator.hasNext(); ) {
            c = iterator.next();
            c.dispose();
        }
        constructors.clear();
        models.clear();
    }
}
