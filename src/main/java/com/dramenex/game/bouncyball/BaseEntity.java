package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Disposable;

/**
 * An entity of a BaseWorld: the model instance that is drawn, and whether it is drawn into the
 * shadow map.
 */
public abstract class BaseEntity implements Disposable {
    public ModelInstance modelInstance;
    public boolean shadow = true;

    /**
     * Sets the diffuse colour of this instance's own copies of the materials.
     */
    public void setColor(final Color color) {
        // Every material gets the same colour, so a model with several materials ends up one
        // colour throughout; a new diffuse attribute replaces the earlier one.
        for (final Material m : modelInstance.materials)
            m.set(ColorAttribute.createDiffuse(color));
    }
}
