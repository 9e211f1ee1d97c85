package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.Random;

/**
 * Creates MAX_BALLS (16) sphere bodies through the given world, keeps their start transforms, and
 * tracks which balls have reached the valley or the waste area.
 */
public class Balls {
    private static final int MAX_BALLS = 16;
    private static final float VEL_FACTOR = 1.5f;
    TextureAttribute refTexture;
    Material refl;

    Matrix4 transform = new Matrix4();

    float ballSize = 3.25f;

    // the following parameters affect ball behaviour
    float ballMass = 0.1F; // for balls other than the cue ball
    float cueballMass = 0.1F;
    float ballFriction = 0.5f;
    float cueballRestitution = 0.90F;
    float ballRestitution = 0.9f;
    /**
     * Set once from ballSize when the field is initialised: 3.25 / 2 = 1.625. A later change to
     * ballSize does not update it.
     */
    float ballRadius = ballSize / 2f;
    float ballSpinFriction = 0.2f;
    float ballSleepLinear = 1.5f;
    float ballSleepAng = 1.1f;

    btRigidBody cueball;
    Random rand = new Random();

    Vector3 tempV1 = new Vector3();
    Vector3 vel = new Vector3();

    Vector3 inpLinVelocity = new Vector3(0.8f, 0.2f, 0.8f);

    private final Array<BulletEntity> balls = new Array<>();
    private final Array<BulletEntity> ballsDropped = new Array<>();
    float arrangeStarts = 3f;
    Vector3 axis = new Vector3(1, 0, 0);

    final long attributes = VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal
            | VertexAttributes.Usage.TextureCoordinates;

    Texture[] tex = new Texture[MAX_BALLS];
    Vector2[]arrangedBallPositions = new Vector2[MAX_BALLS];
    Matrix4[] oldBallMat = new Matrix4[MAX_BALLS];
    Matrix4 cmXform = new Matrix4();
    Vector3 cueHitPos = new Vector3(0,0,0);
    float ballYpos = 0.0f;

    GameGlobals g = GameGlobals.getInstance();
    Array<BulletEntity> inValley = new Array<>();
    Array<BulletEntity> inWaste = new Array<>();

    BulletWorld world;
    boolean blended =true;

    float x = -3f;
    /**
     * Each ball's texture is registered with GameGlobals, which disposes it. Balls 0 to 7 use
     * br.png and balls 8 to 15 use bg.png.
     */
    public Balls(BulletWorld  world, ModelBuilder modelBuilder) {

        rand.nextInt();
        this.world = world;
        String dir = "models/";
        Model models[] = new Model[MAX_BALLS];

        ballYpos = 0.0F;
        Material[] materials = new Material[MAX_BALLS];
        // make balls
        for(int b = 0; b< MAX_BALLS; ++b) {
            oldBallMat[b] = new Matrix4();
            String name;
            if( b < 8 )
                name = String.format("%sbr.png", dir);
            else
                name = String.format("%sbg.png", dir);

            tex[b] = new Texture(Gdx.files.internal(name));

            materials[b] = new Material(TextureAttribute.createDiffuse(tex[b]),
                    ColorAttribute.createAmbient(0.1f, 0.1f, 0.1f, 1f),
                    ColorAttribute.createSpecular(1f, 1f, 1f, 1f),
                    FloatAttribute.createShininess(128));

            // The sphere's diameter after scaling is toWorldUnits(3.25) = 0.1625.
            Model sphere = modelBuilder.createSphere(
                    toWorldUnits(ballSize),
                    toWorldUnits(ballSize),
                    toWorldUnits(ballSize),
                    32, 32, materials[b],
                    attributes);

            sphere.materials.add(refl);
            models[b] = sphere;
            createBall("b"+b, sphere, b);
            g.addDisposable(tex[b]);
        }
        // Balls are created above while ballYpos is still 0. Its final value here is 1.625 * 0.3 +
        // 0.0125 = 0.5.
        ballYpos = ballRadius * 0.3f;
        ballYpos += 0.0125f;
        // arrange() moves every ball from its spawn point into the start row.
        arrange();
    }

    public Array<BulletEntity> getBalls() {
        return balls;
    }

    public float getBallRadius() {
        return ballRadius;
    }

    /**
     * Index 0 gets cueballMass and every other index gets ballMass. The contact callback filter is
     * ndx + 1, and userIndex2 holds ndx so that a body can be mapped back to its ball.
     */
    private void createBall( String name, Model m, int ndx) {
        transform.idt();
        BulletConstructor bc = new BulletConstructor(m, ndx > 0 ? ballMass : cueballMass, new btSphereShape(toWorldUnits(ballRadius)));
        world.addConstructor(name, bc);
        BulletEntity ball = world.add(name, 0f, ballYpos, 0f );
        ball.body.setRestitution(ballRestitution);
        ball.body.setRollingFriction(0.005f);
        ball.body.setSpinningFriction(0.005f);

        ball.body.setCcdSweptSphereRadius(toWorldUnits(ballRadius)- 0.007f);
        ball.body.setContactCallbackFlag(4);
        ball.body.setContactCallbackFilter(ndx+1);
        ball.body.setUserIndex2(ndx);

        ball.body.setActivationState(Collision.DISABLE_DEACTIVATION);
        ((btRigidBody)ball.body).setLinearFactor(new Vector3(1f,1f,0));
        balls.add(ball);
    }

    /**
     * Places the balls in a row at y 3.5 and z -0.05, starting at x -1.5 and spaced one scaled
     * diameter (0.1625) apart. With 16 balls the last one is at x 0.9375. It also stores each
     * transform for resetLastPos() and clears the valley and waste lists.
     */
    public void arrange() {
        resetVel();
        Vector3 pos = new Vector3();
        ballsDropped.clear();
        inValley.clear();
        inWaste.clear();

        int i = 0;
        x = -1.5f;
        for(BulletEntity b: balls ) {
            ((btRigidBody)b.body).clearForces();
            transform.idt();
            pos.set(x, 3.5f, -0.05f);
            transform.setToTranslation(pos);
            b.body.setWorldTransform(transform);
            b.body.activate(true);
            oldBallMat[i].set(transform);
            ++i;
            x += toWorldUnits(ballSize);
        }
        activateAll();
    }

    public void activateAll() {
        for(BulletEntity b: balls) {
            b.body.activate(true);
        }
    }
    public void resetVel() {
        for(BulletEntity b: balls) {
            ((btRigidBody)b.body).setLinearVelocity(Vector3.Zero);
            ((btRigidBody)b.body).setAngularVelocity(Vector3.Zero);
        }
    }

    /**
     * Looks for a ball that has newly reached the valley (|x| > 1, y < -1.8)
     * or the waste area (|x| < 0.7, y < -2.5). A ball in the waste area is stopped.
     * @return the first such ball, or null
     */
    public BulletEntity collectThrownBalls() {
        Iterator<BulletEntity> iterator = balls.iterator();
        BulletEntity entity;
        // Returns after the first match, so the caller must call again to find further balls.
        while(iterator.hasNext()) {
            entity = iterator.next();
            entity.body.getWorldTransform(transform);
            transform.getTranslation(tempV1);
            float absX = Math.abs(tempV1.x);
            float y = tempV1.y;
            // A ball already in the valley is skipped, so it is reported only once.
            if( inValley.contains(entity, true) )
                continue;
            if( absX > 1.0f  && -1.8f > y) {
                inValley.add(entity);
                return entity;
            } else if( !inWaste.contains(entity, true) && absX < 0.7f && y < -2.5f) {
                ((btRigidBody)entity.body).setLinearVelocity(Vector3.Zero);
                ((btRigidBody)entity.body).setAngularVelocity(Vector3.Zero);
                inWaste.add(entity);
                return entity;
            }

        }
        return null;
    }

    public int getBallsInValley() {
        return inValley.size;
    }
    public int getBallsWasted(){
        return inWaste.size;
    }

    /**
     * Checks whether any ball is still moving.
     * Balls below the z -0.05 plane that arrange() puts them on are not counted.
     * @return true if any counted ball moves faster than 0.25
     */

    public boolean isAnyBallMoving() {
        for(BulletEntity b: balls ) {
            // skip balls below the plane of play
            b.body.getWorldTransform(transform);
            transform.getTranslation(tempV1);
            if( tempV1.z < -0.05f)
                continue;
            if( ((btRigidBody)b.body).getLinearVelocity().len()>0.25 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every ball back to the position stored by the last arrange().
     */
    public void resetLastPos() {
        // Requires balls to still hold all 16 entries. After dispose() has cleared the list, get()
        // throws. Velocities are left unchanged.
        for(int i=0; i< MAX_BALLS; ++i ) {
            balls.get(i).body.setWorldTransform(oldBallMat[i]);
        }
    }

    /**
     * Only empties this list. The entities themselves stay in the world.
     */
    public void dispose() {
        balls.clear();
    }

    /**
     * Returns the shared tempV1, which the next call overwrites. Copy it if it must be kept.
     */
    public Vector3 getBallPosition(int ndx) {
        balls.get(ndx).body.getWorldTransform(transform);
        transform.getTranslation(tempV1);
        return tempV1;
    }

    public void dumpBallPos() {
        for(BulletEntity b: balls ) {
            b.body.getWorldTransform(transform);
            transform.getTranslation(tempV1);
            System.out.println(tempV1);
        }
    }

    /**
     * Scales by 0.05, so 3.25 becomes 0.1625.
     */
    private float toWorldUnits( float size) {
        return (0.05f * size);
    }

}
