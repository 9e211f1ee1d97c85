/*
 * Scores one level of a ball-sorting round. setBalls loads the waiting pool, startNewGame zeroes
 * the counters and drops one ball, and each ballDropped report scores that ball by its position
 * and drops a random replacement, so one ball is in play at a time. gamePoint turns the counters
 * into the score read by isGameOver, levelFinished and canFinishLevel. update hides the intro
 * sprite eight seconds after setVisible(true) and passes the id stored by notifyObservers to the
 * observer's timeout.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class GameLevel_1 implements GameLevel, EventObserver {
	int		green_in_green = 0;
	int		red_in_red = 0 ;
	int		red_in_green = 0;
	int		green_in_red = 0;
	int		ballsWasted = 0;
	int		noBallDropped = 0;
	int     id = 0;
	Random	rand = new Random();
	boolean visible = false;
	
	Array<BulletEntity> balls = new Array<BulletEntity>();
	Array<BulletEntity> droppedBalls = new Array<BulletEntity>();
	
	MyObserver observer;
	
	float	time = 0;
	float	showTime = 0;
	
	/**
	 * Scratch transform and position shared by ballDropped and _dropBall; ballDropped reads the
	 * reported ball's position before calling dropBall, which overwrites both.
	 */
	Matrix4	xform = new Matrix4();
	private int		score = 0;
	Vector3		pos = new Vector3();
	private int  ballsInField = 0;
	Texture			tex = new Texture(Gdx.files.internal("level1.png"));
	Sprite			spMessage = new Sprite(tex);

	public GameLevel_1() {
		spMessage.setSize(9, 6);
		spMessage.setPosition(-4.5f, -3);
	}
	
	@Override
	public void setBalls(Array<BulletEntity> gb) {
		balls.clear();
		for (BulletEntity b : gb) {
			balls.add(b);
		}
		// Only references are copied and the counters are left alone; startNewGame needs a filled
		// pool to have a ball to drop.
		rand.nextInt();
		droppedBalls.clear();
	}
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	@Override
	public void setVisible(boolean vis) {
		if ( vis )
			showTime = 0;
		visible = vis;
	}

	@Override
	public void ballDropped(BulletEntity b) {
		// A ball reported twice is scored and counted only once; droppedBalls is cleared only by
		// setBalls.
		if (droppedBalls.contains(b, true) == false) {
			droppedBalls.add(b);
			b.body.getWorldTransform(xform);
			xform.getTranslation(pos);
			// red ball
			if ( b.body.getUserIndex2() < 8 ) {
				// Below y = -1.8, x > 1 counts as the green side and x < -1 as the red side;
				// anything else, including the band from -1 to 1, counts as wasted.
				if (pos.x > 1 && -1.8f > pos.y ) {
					red_in_green++;
				}
				else if (pos.x < -1 && -1.8f > pos.y ) {
					red_in_red++;
				}
				else {
					ballsWasted++;
				}

				ballsInField--;
				balls.removeValue(b, true);
				dropBall();

			}
			// green ball
			else {
				if (pos.x > 1 && -1.8f > pos.y ) {
					green_in_green++;
				}
				else if (pos.x < -1 && -1.8f > pos.y ) {
					green_in_red++;
				}
				else {
					ballsWasted++;
				}
				ballsInField--;
				balls.removeValue(b, true);
				dropBall();
			}
		}
	}

	private void dropBall() {
		if ( balls.size == 0  )
			return;
		else if ( balls.size == 1  ) {
			_dropBall(balls.first());
			balls.removeIndex(0);
		}
		else {
			// rand.nextInt() % size lies in -(size-1)..size-1, so abs gives a valid index; e.g. -7
			// % 3 = -1 gives index 1.
			int ni = Math.abs(rand.nextInt() % balls.size);
			BulletEntity b = balls.get(ni);
			balls.removeIndex(ni);
			_dropBall(b);
		}
	}

	private void _dropBall(BulletEntity b) {
		// ni lies in -49..49, so x lies in -0.49..0.49; e.g. ni = -37 gives x = -0.37.
		// setToTranslation drops any rotation while z keeps the current value, and activate wakes
		// a sleeping body.
		int ni = rand.nextInt() % 50;
		float x = ni / 100f;
		b.body.getWorldTransform(xform);
		xform.getTranslation(pos);
		pos.x = x;
		pos.y = 2.9f;
		xform.setToTranslation(pos);
		b.body.setWorldTransform(xform);
		b.body.activate();
		ballsInField ++;
		gamePoint();
	}

	@Override
	public void render(SpriteBatch spBatch) {
		if (visible) {
			spMessage.draw(spBatch);
		}
	}

	@Override
	public void update(float dt) {
		time += dt;
		showTime += dt;
		if ( visible && showTime > 8 ) {
			visible = false;
			if ( observer != null )
				observer.timeout(id);
		}
	}

	@Override
	public boolean isGameOver() {
		gamePoint();
		return (ballsInField + balls.size) == 0;
	}

	@Override
	public int gamePoint() {
		// E.g. 3 green_in_green, 2 red_in_red, 1 red_in_green and 2 wasted give 30 + 20 + 5 - 10 =
		// 45.
		score = green_in_green * 10;
		score += red_in_red * 10;
		score += green_in_red * 5;
		score += red_in_green * 5;
		score -= ballsWasted * 5;
		return score;
	}

	@Override
	public void startNewGame() {
		time = 0;
		green_in_green = 0;
		red_in_red = 0;
		red_in_green = 0;
		green_in_red = 0;
		ballsWasted = 0;
		noBallDropped = 0;
		ballsInField = 0;
		dropBall();
	}

	@Override	
	public boolean levelFinished() {
		return score >= 20 * 6;
	}

	@Override
	public void dispose() {
		tex.dispose();
	}

	@Override
	public void register(MyObserver observer) {
		this.observer = observer;
	}

	@Override
	public void unregister(MyObserver observer) {
	}

	@Override
	public void notifyObservers(int id) {
		this.id = id;
	}

	@Override
	public boolean canFinishLevel() {
		// Counts one ball in the field plus those waiting, each worth at most 10; e.g. a score of
		// 90 with 2 waiting gives 90 + 30 = 120, still reachable.
		int rem = 10 * (balls.size + 1);
		return (score + rem) >= 20*6;
	}

}
