/*
 * Shows an 8 by 6 try-again sprite centred on the origin once setVisible(true) is called, hides it
 * again after about five seconds, and then passes the id last given to notifyObservers to the
 * registered observer's timeout. update must run every frame for the timer to advance.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class TryAgain implements EventObserver {
    float time = 0f;
    boolean visible = false;
    int id = 0;
    Texture tex = new Texture("TryAgain.png");
    Sprite spTryAgain = new Sprite(tex);
    EventObserver.MyObserver observer;
    public TryAgain() {
        spTryAgain.setSize(8f, 6f);
        spTryAgain.setPosition(-4f, -3f);
    }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean vis) {
        // Showing restarts the countdown from zero; hiding leaves the elapsed time as it is.
        if (vis) time = 0f;
        visible = vis;
    }
    public void update(float dt) {
        // The limit is checked before dt is added, so hiding happens on the first update after
        // time passes 5.
        if (visible && time > 5f) {
            visible = false;
            if (observer != null) {
                observer.timeout(id);
            }
        }
        if (visible) {
            time += dt;
        }
    }
    public void draw(SpriteBatch spriteBatch) {
        if (visible)
            spTryAgain.draw(spriteBatch);
    }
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
        // The id is only stored here; the observer receives it later, when the timeout fires.
        this.id = id;
    }
}
