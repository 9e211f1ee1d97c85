package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * Mass decides the result. A negative mass gives a plain btCollisionObject with no body info. Mass
 * 0 gives a rigid body with zero inertia, which Bullet treats as static. A positive mass gives a
 * rigid body with inertia computed from the shape.
 */
public class BulletConstructor extends BaseWorld.Constructor<BulletEntity> {

    /**
     * A constructor which creates instances of BulletEntity with the specified parameters
     */

    private final static Vector3 tmpV = new Vector3();
    public btRigidBody.btRigidBodyConstructionInfo bodyInfo = null;
    public btCollisionShape shape = null;

    /**
     * Creates a box collision shape sized to the model's bounding box.
     * @param model
     * @param mass
     */

    public BulletConstructor(final Model model, final float mass) {
        BoundingBox boundingBox = new BoundingBox();
        model.calculateBoundingBox(boundingBox);
        create(model, mass, boundingBox.getWidth(), boundingBox.getHeight(), boundingBox.getDepth());
    }

    /**
     * Create a box collision shape and a btRigidBodyInfo (if mass is not negative)
     *
     * @param model  The model to create a BulletEntity for.
     * @param mass   The mass of the object.
     * @param width  The width of the bounding box of the object.
     * @param height The height of the bounding box of the object.
     * @param depth  The depth of the bounding box of the object.
     */

    public BulletConstructor(Model model, float mass, float width, float height, float depth) {
        create(model, mass, width, height, depth);
    }

    /**
     * @param model The model to create a BulletEntity for.
     * @param mass  The mass of the object.
     * @param shape The collision shape to use for the construction of new BulletEntities.
     */

    public BulletConstructor(Model model, float mass, btCollisionShape shape) {
        create(model, mass, shape);
    }

    /**
     * A static object without rigid body info (mass -1) will be created.
     * @param model The model to create a BulletEntity for.
     * @param shape The collision shape to use for the construction of new BulletEntities.
     */
    public BulletConstructor(Model model, btCollisionShape shape) {
        this(model, -1.f, shape);
    }

    /**
     * A static object without rigid body info (mass -1) will be created.
     * @param model  The model to create a BulletEntity for.
     * @param width  The width of the bounding box of the object.
     * @param height The height of the bounding box of the object.
     * @param depth  The depth of the bounding box of the object.
     */

    public BulletConstructor(Model model, float width, float height, float depth) {
        this(model, -1.f, width, height, depth);
    }

    /**
     * Creates a static object with a box collision shape sized to the model's bounding box.
     * @param model
     */
    public BulletConstructor(Model model) {
        this(model, -1.f);
    }

    private void create(Model model, float mass, float width, float height, float depth) {
        // btBoxShape takes half extents, so a width of 2 becomes 1.
        create(model, mass, new btBoxShape(tmpV.set(width * 0.5f, height * 0.5f, 0.5f * depth)));
    }

    private void create(Model model, float mass, btCollisionShape shape) {
        this.model = model;
        this.shape = shape;

        // A null shape or a negative mass leaves bodyInfo null, which makes construct() build
        // collision objects.
        if ((shape != null) && (mass >= 0)) {
            final Vector3 localInertia;
            if (mass == 0)
                localInertia = Vector3.Zero;
            else {
                shape.calculateLocalInertia(mass, tmpV);
                localInertia = tmpV;
            }
            // No motion state is passed; the body is built with a null one.
            bodyInfo = new btRigidBody.btRigidBodyConstructionInfo(mass, null, shape, localInertia);
        }
    }

    /**
     * The shape is shared by every entity built from this constructor, so dispose those entities
     * first.
     */
    public void dispose() {
        if (bodyInfo != null)
            bodyInfo.dispose();
        if (shape != null)
            shape.dispose();

        bodyInfo = null;
        shape = null;
    }

    public BulletEntity construct(float x, float y, float z) {
        BulletEntity instance;
        // no rigid body info (negative mass): plain collision object
        if (bodyInfo == null && shape != null) {
            btCollisionObject obj = new btCollisionObject();
            obj.setCollisionShape(shape);
            instance = new BulletEntity(model, obj, x, y, z);
        } else
            instance = new BulletEntity(model, bodyInfo, x, y, z);

        return instance;
    }

    public BulletEntity construct(Matrix4 transform) {
        BulletEntity instance;
        // no rigid body info (negative mass): plain collision object
        if (bodyInfo == null && shape != null) {
            btCollisionObject obj = new btCollisionObject();
            obj.setCollisionShape(shape);
            instance = new BulletEntity(model, obj, transform);
        } else
            instance = new BulletEntity(model, bodyInfo, transform);

        return instance;
    }
}
