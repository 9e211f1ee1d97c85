package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Contract for one level. It receives the balls through setBalls(), is told of each dropped
 * ball, and reports points and its end state.
 */
public interface GameLevel extends EventObserver {
    public int gamePoint();
    public boolean isGameOver();
    public void ballDropped(BulletEntity ball);
    public boolean levelFinished();
    public void render(SpriteBatch batch);
    public void startNewGame();
    public void update(float delta);
    void setVisible(boolean value);
    public boolean isVisible();
    public void setBalls(Array<BulletEntity> balls);
    public boolean canFinishLevel();
    void dispose();
}
