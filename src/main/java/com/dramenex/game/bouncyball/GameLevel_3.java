/*
 * Scores the busiest ball-sorting level. startNewGame drops one ball and update adds three more,
 * two seconds apart. Each ballDropped report scores a ball by its position and drops a random
 * replacement from the setBalls pool. gamePoint subtracts points for balls on the wrong side as
 * well as for wasted ones. The intro sprite hides itself eight seconds after setVisible(true), and
 * the observer's timeout then receives the id stored by notifyObservers.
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

public class GameLevel_3 implements GameLevel, EventObserver {
	int		green_in_green = 0;
	int		red_in_red = 0 ;
	int		red_in_green = 0;
	int		green_in_red = 0;
	int		ballsWasted = 0;
	int		noBallDropped = 0;
	int		ballsInField = 0;
	float tmLap = 0;
	int		 ballsToDrop = 3;
	Random	rand = new Random();
	boolean visible = false;
	int     id;
	MyObserver observer;
	
	Array<BulletEntity> balls = new Array<BulletEntity>();
	Array<BulletEntity> droppedBalls = new Array<BulletEntity>();
	
	float	time = 0;
	float	showTime = 0;
	
	Matrix4	xform = new Matrix4();
	Vector3 pos = new Vector3(0, 0, 0);

	private int score;
	Texture			tex = new Texture(Gdx.files.internal("level3.png"));
	Sprite			spMessage = new Sprite(tex);

	public GameLevel_3() {
		spMessage.setSize(9, 6);
		spMessage.setPosition(-4.5f, -3);
	}

	@Override
	public void setBalls(Array<BulletEntity> gb) {
		balls.clear();
		for (BulletEntity b : gb) {
			balls.add(b);
		}
		rand.nextInt();
		droppedBalls.clear();
	}

	@Override
	public void ballDropped(BulletEntity b) {
		if (droppedBalls.contains(b, true) == false) {
			droppedBalls.add(b);
			b.body.getWorldTransform(xform);
			xform.getTranslation(pos);
			// red ball
			if ( b.body.getUserIndex2() < 8 ) {
				// Below y = -1.8, x > 1 is the green side and x < -1 the red side; anything else
				// counts as wasted.
				if (pos.x > 1 && -1.8f > pos.y ) {
					red_in_green++;
				}
				else if (pos.x < -1 && -1.8f > pos.y ) {
					red_in_red++;
				}
				else {
					ballsWasted++;
				}
				balls.removeValue(b, true);
				ballsInField -- ;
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
				balls.removeValue(b, true);
				ballsInField --;
				dropBall();
			}
		}
		
		// A negative count is only printed to standard error; nothing is corrected.
		if (ballsInField < 0) {
			System.err.println("Wrong balls in filed count");
		}
	}

	private void dropBall() {
		if (balls.size == 0)
			return;
		else if (balls.size == 1) {
			_dropBall(balls.first());
			balls.removeIndex(0);
		} else {
			// abs of rand.nextInt() % size always lands in 0..size-1, a valid index.
			int ni = Math.abs(rand.nextInt() % balls.size);
			BulletEntity b = balls.get(ni);
			balls.removeIndex(ni);
			_dropBall(b);
		}
	}

	private void _dropBall(BulletEntity b) {
		// ni lies in -49..49, so x lies in -0.49..0.49; e.g. ni = 12 gives x = 0.12, and the ball
		// restarts at height 2.9.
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
	public void update(float dt) {
		time += dt;
		showTime += dt;
		tmLap += dt;
		if ( visible && showTime > 8 ) {
			visible = false;
			if ( observer != null )
				observer.timeout(id);
		}
		
		// Every two seconds one more ball is dropped until three have been added, so up to four
		// can be in play while the pool lasts.
		if ( tmLap > 2 && ballsToDrop > 0 ) {
			dropBall();
			--ballsToDrop;
			tmLap = 0;
		}
	}

	@Override
	public boolean isGameOver() {
		gamePoint();
		return (ballsInField + balls.size) == 0;
	}

	@Override
	public int gamePoint() {
		score = green_in_green * 10;
		score += red_in_red * 10;
		// Wrong-side balls cost 5 here; e.g. 3 red_in_red and 2 red_in_green give 30 - 10 = 20.
		score -= green_in_red * 5;
		score -= red_in_green * 5;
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
		ballsToDrop = 3;
		tmLap = 0;
		ballsInField = 0;
		dropBall();
	}

	@Override
	public boolean levelFinished() {
		// Reads the score as last computed by gamePoint without recomputing it.
		return score >= 20*6;
	}

	@Override
	public void render(SpriteBatch spBatch) {
		if (visible) {
			spMessage.draw(spBatch);
		}
	}

	@Override
	public void dispose() {
		tex.dispose();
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
	public void register(MyObserver observer) {
		this.observer = observer;
	}

	@Override
	public void unregister(MyObserver observer) {
	}

	@Override
	public void notifyObservers( int id) {
		this.id = id;
	}

	@Override
	public boolean canFinishLevel() {
		int rem = 10 * (ballsInField  + balls.size);
		// Requires 130, above the 120 that levelFinished checks; e.g. a score of 70 with 2 in the
		// field and 4 waiting gives 70 + 60 = 130, just enough.
		return (score + rem) >= 20*6 + 10;
	}

}
