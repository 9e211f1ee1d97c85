/*
 * Runs one play session in a shared physics world. The constructor builds the table, the balls, a
 * camera, three level objects and a retry overlay, and registers itself with each of them as an
 * observer. Touch input drives the paddles: a drag on either half of the screen turns that side's
 * paddle by the vertical distance moved, and the release fires it. While a game runs, update()
 * passes collected balls to the current level; on game over it either moves to the next level or
 * shows the retry overlay. Play starts in timeout(id), which rearranges the balls and starts a new
 * game on the current level.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class BallGame implements InputProcessor, EventObserver.MyObserver {
	/**
	 * Number of levels the index cycles through; it has to equal the number of GameLevel objects
	 * the constructor adds to levels.
	 */
	private static final int MAX_LEVEL = 3;
	Toolbar toolbar = new Toolbar();
	/**
	 * Scratch vectors reused by the touch handlers. dragStart holds the last unprojected touch
	 * point, so each drag step measures only the movement since the previous event.
	 */
	Vector3 tempPos = new Vector3();
	Vector3 tempV = new Vector3();
	Vector3 dragStart = new Vector3();
	boolean updating = false;
	Array<GameLevel> levels = new Array<GameLevel>();
	/**
	 * Zero-based index into levels; the constructor replaces it with the value stored in
	 * GameGlobals.
	 */
	int currentLevel = 1;
	private boolean gameStarted = false;
	private GameGlobals g = GameGlobals.getInstance();
	MyBouncyBallGame parent;
	BulletWorld world;
	BallTable table;
	Balls balls;
	float width, height;
	private PerspectiveCamera camera;
	GameLevel gameLevel ;
	TryAgain tryAgain ;
	/**
	 * Toolbar id of the stop button. It is made inactive when each new game starts, and after each
	 * dropped ball it is set to the opposite of canFinishLevel().
	 */
	private int stopButtonID;
	/**
	 * The order matters. The levels must be registered before indexing them with the stored level,
	 * and the toolbar button must exist before update or touch handlers read stopButtonID.
	 */
	public BallGame(MyBouncyBallGame p, BulletWorld world, ModelBuilder builder) {

		parent = p;
		this.world = world;
		table = new BallTable(world, builder);		
		balls = new Balls(world,builder);
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();
		// The first camera has a 67-degree field of view at distance 5.8; resize swaps it for a
		// 30-degree camera at 13.75.
		camera = new PerspectiveCamera(67, width, height);
		camera.position.set(0.0f, 0.0f, 5.8f );
		camera.lookAt(0,0,0);
		camera.near = -1;
		camera.far = 30;
		GameLevel l = new GameLevel_1();
		l.register(this);
		l.notifyObservers(1);		
		levels.add(l);
		l = new GameLevel_2();	
		l.register(this);
		l.notifyObservers(2);
		levels.add(l);
		l = new GameLevel_3();
		l.register(this);
		l.notifyObservers(1);
		levels.add(l);

		camera.update();
		// From here on this object receives input and the parent renders with this camera.
		resetCamera();
		balls.arrange();
		// The stored level is used directly as an index, so it has to lie in 0 to 2 or levels.get
		// throws.
		currentLevel = g.getGameLevel();
		gameLevel = levels.get(currentLevel);
		gameLevel.setVisible(true);
		tryAgain = new TryAgain();
		tryAgain.register(this);
		tryAgain.notifyObservers(8);
		
		float yPos= -11.1f;
			stopButtonID=toolbar.addButton(6.75f, yPos, "stop.png","stop_d.png");
			toolbar.setButtonActive(stopButtonID, false);
			
			
			
	}
	
	private void resetCamera() {
		Gdx.input.setInputProcessor(this);
		parent.setCamera(camera);
	}

	public void resize(float width, float height) {
		// Builds a new camera instead of adjusting the old one, then registers input again and
		// hands the new camera to the parent.
		camera = new PerspectiveCamera(30, width, height);
		camera.position.set(0.0f, 0.0f, 13.75f );
		camera.lookAt(0,0,0);
		camera.near = -1;
		camera.far = 30;
		camera.update();
		this.width = width;
		this.height = height;
		resetCamera();		
	}
	public void setOrthoCamera(OrthographicCamera cam) {
		toolbar.setCamera(cam);
	}

	public void render() {		
		updating = true;		
	}

	public void update() {

		table.update(0);
		
		if(gameStarted)		{
			// At most one collected ball is passed to the level per call.
			BulletEntity ball = balls.collectThrownBalls();

			if(ball!=null){
				gameLevel.ballDropped(ball);
				toolbar.setButtonActive(stopButtonID, !gameLevel.canFinishLevel());						
			}
			if(gameLevel.isGameOver()){
				// The session stops and the parent is told the game ended before the outcome is
				// checked, so this happens on both a win and a loss.
				gameStarted = false;
				parent.gameFinished();	
				if(gameLevel.levelFinished()){					
					// The level index wraps modulo MAX_LEVEL, so finishing index 2 moves to index 0.
					currentLevel = (currentLevel+1)%MAX_LEVEL;
					gameLevel=levels.get(currentLevel);
					gameLevel.setVisible(true);
					g.levelFinished();
					g.setGameLevel(currentLevel);
				}else{
					if(!tryAgain.isVisible())tryAgain.setVisible(true);
				}
			}
			// Points are sent to the parent on every playing frame, after any level switch, so
			// after a win they come from the new level.
			parent.setPoints(gameLevel.gamePoint());
		}
	}

	public void render(ModelBatch modelBatch) {

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		// The 'a' key puts the balls back and straightens both paddles; returning false reports
		// the key as unhandled.
		if(character=='a'){
			balls.arrange();
			table.reset();			
		}
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean b = false;
		// With no game running the touch is not consumed; otherwise the stop button ends the game
		// and any other touch records where a drag starts.
		if(gameStarted){
			int id = toolbar.getButtonClicked(screenX, screenY);
			if(id==stopButtonID){
				balls.arrange();
				gameStarted=false;
				parent.gameFinished();
				tryAgain.setVisible(true);
				
				b=true;
				
				
			}else{
				tempPos.x = screenX;
				tempPos.y = screenY;
				// Depth 1 unprojects onto the far plane; only the sign of x and the change in y
				// are used afterwards.
				tempPos.z = 1f;			
				dragStart.set(camera.unproject(tempPos));       
				b=true;
			}
		}
		
		return b;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		
			tempPos.x=screenX;
			tempPos.y=screenY;
			tempPos.z=1;
			tempV.set(camera.unproject(tempPos));    		
			if (tempV.x<0){
				table.shoot(1);
			}else if (tempV.x>0){
				table.shoot(2);

			}		
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean b=true;
		if(!gameStarted){
			b=false;
		}else{
			tempPos.x=screenX;
			tempPos.y=screenY;
			tempPos.z=1;
			tempV.set(camera.unproject(tempPos));    		
			// Positive when the finger moves down. The factor 20 turns world units into degrees,
			// so moving down 0.05 turns the paddle 1 degree.
			float deltaY = dragStart.y - tempV.y;
			if (tempV.x<0){
				table.rotate(1,deltaY*20);
			}else if (tempV.x>0){
				table.rotate(2,deltaY*20);

			}
			// Moving the start point forward makes each event add only its own step to the angle
			// stored in BallTable.
			dragStart.set(tempV);
		}
		return b;
	}

	/**
	 * Advances the level and overlay animations; the game logic is in update().
	 */
	public void update(float deltaTime) {
		gameLevel.update(deltaTime);
		tryAgain.update(deltaTime);
	}

	public void draw(SpriteBatch spBatch) {
		gameLevel.render(spBatch);
		tryAgain.draw(spBatch);
		toolbar.draw(spBatch);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	public void dispose() {
		balls.dispose();
		toolbar.dispose();
		table.dispose();
		for (GameLevel l : levels)
			l.dispose();
		tryAgain.dispose();
		
	}

	@Override
	public void timeout(int id) {
		if(id==8){
			balls.arrange();
			gameLevel.setBalls(balls.getBalls());
			gameLevel.startNewGame();
			parent.gameStarted();
			gameStarted = true;
			toolbar.setButtonActive(stopButtonID, false);
		}else if(id==1||id==2||id==3){
			
			balls.arrange();
			gameLevel.setBalls(balls.getBalls());
			gameLevel.startNewGame();
			parent.gameStarted();
			gameStarted = true;
			toolbar.setButtonActive(stopButtonID, false);
		}
	}



}
