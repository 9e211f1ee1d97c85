/*
 * Keeps each entity both in BaseWorld's list and in a Bullet dynamics world. update() steps the
 * physics by the frame's delta and then copies each body's transform into its model instance. The
 * configuration, dispatcher, broadphase and solver are held only so that dispose() can free them
 * after the world.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * BaseWorld whose entities also live in a Bullet dynamics world. update() steps the simulation by
 * the frame's time and puts each model where its body is.
 */
public class BulletWorld extends BaseWorld<BulletEntity> {

    /**
     * At most five fixed 1/60 s sub-steps run per call, about 0.083 s of simulated time; with a
     * 0.1 s frame, the remaining 0.017 s is not simulated.
     */
    private final static int MAX_SUB_STEPS = 5;
    private final static float FIXED_TIME_STEP = 1f / 60f;

    private final btCollisionConfiguration collisionConfiguration;
    private final btCollisionDispatcher dispatcher;
    private final btBroadphaseInterface broadphase;
    private final btConstraintSolver solver;
    public final btCollisionWorld collisionWorld;

    public BulletWorld(final btCollisionConfiguration collisionConfiguration, final btCollisionDispatcher dispatcher,
                       final btBroadphaseInterface broadphase, final btConstraintSolver solver,
                       final btCollisionWorld world, final Vector3 gravity) {
        this.collisionConfiguration = collisionConfiguration;
        this.dispatcher = dispatcher;
        this.broadphase = broadphase;
        this.solver = solver;
        // The world is stored as a btCollisionWorld, but the gravity call, add() and update() cast
        // it to btDynamicsWorld, so it must be one.
        this.collisionWorld = world;
        ((btDynamicsWorld) collisionWorld).setGravity(gravity);
    }

    @Override
    public void add(final BulletEntity entity) {
        super.add(entity);
        // Rigid bodies must go through addRigidBody to be simulated; other collision objects only
        // take part in collisions.
        if (entity.body instanceof btRigidBody)
            ((btDynamicsWorld) collisionWorld).addRigidBody((btRigidBody) entity.body);
        else
            collisionWorld.addCollisionObject(entity.body);
    }

    @Override
    public void update() {
        ((btDynamicsWorld) collisionWorld).stepSimulation(Gdx.graphics.getDeltaTime(), MAX_SUB_STEPS, FIXED_TIME_STEP);
        // Runs after the step, so each model is drawn where its body is now.
        for (final BulletEntity e : entities)
            e.body.getWorldTransform(e.modelInstance.transform);
    }

    /**
     * The world goes first, while the bodies it holds still exist; then the entities and
     * constructors, then what the world was built on.
     */
    @Override
    public void dispose() {
        collisionWorld.dispose();
        super.dispose();
        solver.dispose();
        broadphase.dispose();
        dispatcher.dispose();
        collisionConfiguration.dispose();
    }
}
