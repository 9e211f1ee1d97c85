/*
 * Scores a ball-sorting level in which balls arrive over time. startNewGame drops one ball, and
 * update drops two more three seconds apart. Each ballDropped report scores a ball by its position
 * and drops a random replacement from the pool filled by setBalls. gamePoint converts the counters
 * into the score, with 3 points for a ball on the wrong side. The intro sprite hides itself eight
 * seconds after setVisible(true), and the observer's timeout then receives the id stored by
 * notifyObservers.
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

public class GameLevel_2 implements GameLevel, EventObserver {
	int		green_in_green = 0;
	int		red_in_red = 0 ;
	int		red_in_green = 0;
	int		green_in_red = 0;
	int		ballsWasted = 0;
	int		noBallDropped = 0;
	int		ballsInField = 0;
	float tmLap = 0;
	int		 ballsToDrop = 2;
	Random	rand = new Random();
	boolean visible = false;
	int  id;
	MyObserver observer;
	
	Array<BulletEntity> balls = new Array<BulletEntity>();
	Array<BulletEntity> droppedBalls = new Array<BulletEntity>();
	
	float	time = 0;
	float	showTime = 0;
	
	Matrix4	xform = new Matrix4();
	Vector3 pos = new Vector3(0, 0, 0);

	private int score;
	Texture			tex = new Texture(Gdx.files.internal("level2.png"));
	Sprite			spMessage = new Sprite(tex);

	public GameLevel_2() {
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
		// Repeats are ignored because droppedBalls is cleared only by setBalls, so each ball is
		// scored and replaced once per round.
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
		
		// ballsInField can go negative if a ball reaches here without having been dropped by this
		// level; this only reports it.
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
			// abs of rand.nextInt() % size always falls in 0..size-1; e.g. -8 % 5 = -3 gives index
			// 3.
			int ni = Math.abs(rand.nextInt() % balls.size);
			BulletEntity b = balls.get(ni);
			balls.removeIndex(ni);
			_dropBall(b);
		}
	}

	private void _dropBall(BulletEntity b) {
		// ni lies in -59..59, so x lies in about -0.49..0.49 in steps of 1/120; e.g. ni = 30 gives
		// x = 0.25.
		int ni = rand.nextInt() % 60;
		float x = ni / 120f;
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
		
		// At most one timed drop happens per update. Together with the ball from startNewGame,
		// this lets up to three balls be in play while the pool lasts, since each ballDropped only
		// replaces a ball.
		if ( tmLap > 3 && ballsToDrop > 0 ) {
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
		// E.g. 2 green_in_green, 1 green_in_red and 1 wasted give 20 + 3 - 5 = 18.
		score += green_in_red * 3;
		score += red_in_green * 3;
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
		// Restores the timed-drop budget and clock; droppedBalls is not cleared here, so a new
		// round needs setBalls first.
		ballsToDrop = 2;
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
	public void notifyObservers(int id) {
		this.id = id;
	}

	@Override
	public boolean canFinishLevel() {
		// Counts balls in the field as well as those waiting, each worth at most 10; e.g. a score
		// of 80 with 1 in the field and 3 waiting gives 80 + 40 = 120.
		int rem = 10 * (ballsInField  + balls.size);
		return (score + rem) >= 20*6;
	}

}
