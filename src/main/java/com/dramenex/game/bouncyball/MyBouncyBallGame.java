package com.dramenex.game.bouncyball;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.FloatCounter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.btAxisSweep3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btGhostPairCallback;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.utils.PerformanceCounter;

/**
 * This class contains the scene setup, the physics world creation and the camera handling of the game.
 */
public class MyBouncyBallGame extends ApplicationAdapter {
	public final float BOARD_SIZE = 15f;

	/** The camera to view the scene */
	public PerspectiveCamera camera;
	private OrthographicCamera orthoCam;
	
	/** The DirectionalLight used to enlighten the scene */
	public DirectionalLight light, light1, light2, light3;
	/** The environment holding all lights */
	public Environment environment;

	public ModelBatch modelBatch;

	/** The internal wrapper of the current bullet world */
	public BulletWorld world;
	
	Vector3	gravity = new Vector3(0, -0.98f, -0f);

	public PerformanceCounter performanceCounter = new PerformanceCounter(this.getClass().getSimpleName());
	public FloatCounter fpsCounter = new FloatCounter(8);
	DirectionalShadowLight dsl;
	public ModelBatch shadowBatch;
	boolean shadow = true;

	public ModelBuilder modelBuilder = new ModelBuilder();

	btAxisSweep3 sweep;

	btDbvtBroadphase broadphase;

	btGhostPairCallback ghostPairCallback;

	btSequentialImpulseConstraintSolver solver;

	public btDiscreteDynamicsWorld collisionWorld;
	private SpriteBatch spBatch;


	public MyBouncyBallGame() {
	}

	public BulletWorld createWorld () {
		// The axis-sweep broadphase only handles objects within ±50 on each axis.
		final float SWEEP = 50f;
		btDefaultCollisionConfiguration config = new btDefaultCollisionConfiguration();
		btCollisionDispatcher dispatcher = new btCollisionDispatcher(config);
		sweep = new btAxisSweep3(new Vector3(-SWEEP, -SWEEP, -SWEEP), new Vector3(SWEEP, SWEEP, SWEEP));
		solver = new btSequentialImpulseConstraintSolver();
		collisionWorld = new btDiscreteDynamicsWorld(dispatcher, sweep, solver, config);
		ghostPairCallback = new btGhostPairCallback();
		// The ghost pair callback must be installed on the same pair cache the world uses, or
		// ghost objects get no overlaps.
		sweep.getOverlappingPairCache().setInternalGhostPairCallback(ghostPairCallback);
		// Bodies are drawn at their simulated transforms rather than interpolated ones, which
		// matches the direct setWorldTransform teleports in the levels.
		collisionWorld.setLatencyMotionStateInterpolation(false);
		return new BulletWorld(config, dispatcher, sweep, solver, collisionWorld, gravity);
	}
	BallGame theGame;
	@Override
	public void create () {
		// Bullet.init must run before any bt* object is constructed in createWorld.
		Bullet.init();
		float lightInten = 0.35f;
		float r = lightInten, g = lightInten, b = lightInten;
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, r, g, b, 1f));
		environment.add(new DirectionalLight().set(r, g, b, -1f, -0f, -1f));
		light = new DirectionalLight();
		light.set(r, g, b, 1f, -0f, -1f);
		environment.add(light);

		if (shadow) {
			// The shadow map is 1024x1024, covering a 10 by 15 viewport between near -1.1 and far
			// 90.
			dsl = new DirectionalShadowLight(1024, 1024, 10f, 15f, -1.1f, 90f);
			dsl.set(0.9f, 0.9f, 0.9f, 0.4f, 0.2f, -1f);
			environment.shadowMap = dsl;
		}

		shadowBatch = new ModelBatch(new DepthShaderProvider());
		modelBatch = new ModelBatch();
		world = createWorld();
		
		theGame = new BallGame(this, world, modelBuilder);
		spBatch = new SpriteBatch();
	}

	@Override
	public void resize(int width, int height) {
		GameGlobals.getInstance().setSize(width, height);
		// This first camera is always replaced below; the branches fit BOARD_SIZE units to the
		// shorter screen side.
		orthoCam = new OrthographicCamera(width, height);
		if ( width < height ) {
			float aspectRatio = (float)height / width;
			// In portrait, the width is 15 units and the height scales up. For example, 1080x1920
			// gives 15 by about 26.7.
			orthoCam = new OrthographicCamera(BOARD_SIZE, BOARD_SIZE * aspectRatio);
		}
		else {
			float aspectRatio = (float)width / height;
			orthoCam = new OrthographicCamera(BOARD_SIZE * aspectRatio, BOARD_SIZE);
		}
		orthoCam.far = 5;
		// The near plane is negative, so sprites at z = 0 and slightly behind the camera still
		// fall inside the view volume.
		orthoCam.near = -2;

		orthoCam.update();
		// render uses orthoCam, so resize must run before the first frame, which libGDX guarantees
		// after create.
		theGame.setOrthoCamera(orthoCam);
		theGame.resize(width, height);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		// Game logic advances first, then physics steps, so this frame draws the post-step state.
		theGame.update(delta);
		world.update();
		render(true);
		theGame.render();
		GameGlobals.getInstance().displayTime(delta);
		// The 2D overlay is drawn last so it lies on top of the 3D scene.
		spBatch.setProjectionMatrix(orthoCam.combined);
		spBatch.begin();
		theGame.draw(spBatch);
		spBatch.end();
	}
	
	/** Sets the camera used to render the 3D scene. */
	public void setCamera(PerspectiveCamera cam) {
		camera = cam;
	}

	// ---------- BELOW --- METHODS FOR INTERACTING WITH GAME GLOBALS --------------------------//
	/** Passes the score of the player to the game globals. */
	public void setPoints (int pt) {
		GameGlobals.getInstance().setPoints(pt);
	}
	
	/** Does nothing.
	 * @param level the current level. */
	public void setGameLevel (int level) {
	}
	/**
	 * Renders a new frame over a cleared frame buffer, optionally updating the game first.
	 */
	public void render (boolean update) {

		fpsCounter.put(Gdx.graphics.getFramesPerSecond());

		if (update)
			theGame.update();

		beginRender(true);
		renderWorld();
	}

	/** Called when all balls are pocketed in the game; does nothing. */
	public void allBallPocketed () {

	}

	public void gameStarted () {
		GameGlobals.getInstance().gameStart();
	}

	public void gameFinished () {
		GameGlobals.getInstance().gameFinished();
	}

	// ---------- ABOVE --- METHODS FOR INTERACTING WITH GAME GLOBALS --------------------------//

	/** Start rendering a new frame. This will clear the depth- and color-buffer.
	 * @param lighting currently unused parameter. */
	protected void beginRender (boolean lighting) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// camera must already be set through setCamera; otherwise this throws on the first frame.
		camera.update();
	}

	/** Renders the shadow map, the bullet world and the game models to the current framebuffer. */
	protected void renderWorld () {
		if (shadow) {
			// Shadows are rendered from the origin along the camera direction; the depth pass
			// needs no environment, hence null.
			dsl.begin(Vector3.Zero, camera.direction);
			shadowBatch.begin(dsl.getCamera());
			world.render(shadowBatch, null);
			shadowBatch.end();
			dsl.end();
		}
		modelBatch.begin(camera);
		world.render(modelBatch, environment);
		theGame.render(modelBatch);
		modelBatch.end();
	}

	@Override
	public void dispose () {
		GameGlobals.getInstance().savePreferences();
		theGame.dispose();
		world.dispose();
		modelBatch.dispose();
		shadowBatch.dispose();
		spBatch.dispose();
		if (shadow)
			dsl.dispose();
		GameGlobals.getInstance().dispose();
	}


}
