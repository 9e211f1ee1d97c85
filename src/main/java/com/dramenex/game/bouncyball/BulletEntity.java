/*
 * Pairs a drawn model instance with a Bullet collision object placed at the same transform. Every
 * constructor ends in the (Model, body, Matrix4) one: the x, y, z forms build a translation first,
 * and the construction-info forms create the btRigidBody first.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * A model instance with its physics body. The body starts at the given position or transform;
 * BulletWorld.update() moves the instance to the body each frame.
 */
public class BulletEntity extends BaseEntity {

    /**
     * Scratch matrix shared by all entities; the main constructor copies it before it can be
     * reused.
     */
    private final static Matrix4 tmpM = new Matrix4();
    public btCollisionObject body;

    public BulletEntity(final Model model, final btCollisionObject body, final float x, final float y, final float z) {
        this(model, body, tmpM.setToTranslation(x, y, z));
    }

    public BulletEntity(final Model model, final btRigidBody.btRigidBodyConstructionInfo bodyInfo, final float x, final float y, final float z) {
        this(model, new btRigidBody(bodyInfo), x, y, z);
    }

    public BulletEntity(final Model model, final btRigidBody.btRigidBodyConstructionInfo bodyInfo, final Matrix4 transform) {
        this(model, new btRigidBody(bodyInfo), transform);
    }

    public BulletEntity(final Model model, final btCollisionObject body, final Matrix4 transform) {
        // cpy() gives the instance its own matrix, so later changes to tmpM or to the caller's
        // transform do not move the model.
        modelInstance = new ModelInstance(model, transform.cpy());
        this.body = body;
        body.setWorldTransform(transform);
    }

    @Override
    public void dispose() {
        // Only the body is freed here; the Model is not disposed.
        body.dispose();
    }
}
