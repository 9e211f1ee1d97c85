/*
 * Holds game-wide state in one eagerly created instance: the run timer, points and high score,
 * played and finished counts, the level, and a list of disposables released together. gameStart
 * begins timing once per game, displayTime advances the clock by frame deltas and draws the text
 * overlay, and setBallsFinished ends the game once the count reaches its limit. Counters, best
 * time and level are read from and written to the "BBallPref" preferences. Loading the class
 * builds a SpriteBatch and reads preferences, so it needs a running libGDX application.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Locale;

public class GameGlobals implements Disposable {

    public static final float BOARD_SIZE = 50.0f;

    public static final GameGlobals ourInstance = new GameGlobals();
    /**
     * This limit of 5 is separate from the ball count in Balls; it is only the finished-ball count
     * at which setBallsFinished ends a game.
     */
    private static final int MAX_BALLS = 5;

    private OrthographicCamera cam;
    public boolean isRunningOnDesktop() {
        return runningOnDesktop;
    }
    public void setRunningOnDesktop(boolean runningOnDesktop) {
        this.runningOnDesktop = runningOnDesktop;
    }
    public void setCamera(OrthographicCamera cam) {
        this.cam = cam;
    }
    /**
     * The high score is raised here but only persisted by the next savePreferences call.
     */
    public void setPoints(int pt) {
        points = pt;
        if( pt > highestScore)
            highestScore = pt;
    }
    public void setGameLevel(int lvl) {
        gameLevel = lvl;
    }

    public int getGameLevel() {
        return gameLevel;
    }
    private boolean runningOnDesktop = false;
    private int gameLevel = 1;

    public static GameGlobals getInstance() {
        return ourInstance;
    }

    public int getBallsFinished() {
        return ballsFinished;
    }

    public void setRunningOnDesktop() {
        runningOnDesktop =true;
    }

    int ballsFinished = 0;
    int gamesPlayed = 0;
    long bestTime = 0;
    int gamesFinished = 0;
    boolean gameStarted = false;

    Vector3 pos = new Vector3();
    Vector3 tempV1 = new Vector3();
    int points = 0;
    int highestScore = 0;
    long start, now;
    float width, height, centerH, right;

    private final Locale locale;
    private final Array<Disposable> disposables = new Array<Disposable>();
    private final BitmapFont font = new BitmapFont();
    SpriteBatch batch;

    private GameGlobals() {
        locale = Locale.getDefault();
        font.setColor(Color.WHITE);
        batch = new SpriteBatch();
        loadPreferences();
    }

    /**
     * Reaching MAX_BALLS resets the counter, ends the game, counts it as finished (gameStart has
     * counted it as played), and saves the stats. A bestTime of 0 means no best time has been set
     * yet.
     */
    public void setBallsFinished(int ballsFinished) {
        this.ballsFinished = ballsFinished;
        if( ballsFinished == MAX_BALLS) {
            this.ballsFinished = 0;
            ++gamesFinished;
            gameStarted = false;
            // now advances only through displayTime's deltas, so tf is the summed frame time since
            // gameStart, not the wall-clock time.
            long tf = now - start;
            if(bestTime == 0) {
                bestTime = tf;
            } else if( tf < bestTime ) {
                bestTime = tf;
            }
            savePreferences();
        }
    }

    /**
     * The ortho projection makes font coordinates pixels from the bottom-left corner, which is why
     * the header text is drawn at height - 10.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        centerH = height/2f;
        right = width - 70f;
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
    }

    public  void gameStart() {
        if(!gameStarted) {
            gameStarted = true;
            // Starting now equal to start makes the elapsed time zero until the first displayTime
            // call.
            start = now = TimeUtils.millis();
            ++gamesPlayed;
        }
    }
    public void gameFinished() {
        gameStarted = false;
        if( bestTime == 0 || bestTime > now - start )
            bestTime = now - start;
    }

    public void displayTime(float delta) {
        if(gameStarted) {
            // The cast truncates, so a delta of 0.0166 s adds 16 ms.
            now += (long) (1000 * delta);
            // For example, 3725 s gives hours 1, then diff 125, min 2, diff 5, shown as 01:02.05;
            // the last field is seconds.
            long diff = (now - start) / 1000;
            long hours =  diff / 3600;
            if (diff >= 3600) diff -= (3600 * hours);

            long min = diff / 60;
            if (diff >= 60) diff -= (60 * min);

            CharSequence msg =String.format(locale,"Duration: %02d:%02d.%02d\nPoints: %d",hours, min, diff, points);

            diff = bestTime / 1000;
            hours =  diff / 3600;
            if (diff >= 3600) diff -= (3600 * hours);

            min = diff / 60;
            if (diff >= 60) diff -= (60 * min);

            // %2d pads the hours with a space rather than a zero.
            CharSequence bt = String.format(locale,"\nBest Time: %2d:%02d.%02d",hours, min, diff);
            String msg2 = String.format(locale," Games played: %d\n Games Finished: %d\n", gamesPlayed,gamesFinished);
            batch.begin();
            if(gameStarted) {
                font.draw(batch, msg, 10f, 40f);
                font.draw(batch, bt, 10f, 80f);
            }
            font.draw(batch, msg2, 10f, height - 10f);
            // The shown level is one above the stored value, so a stored 0 shows as Level 1.
            msg2 = String.format("Level: %d",gameLevel +1);
            GlyphLayout layout = new GlyphLayout(font, msg2);
            right = width - 10f - layout.width;
            font.draw(batch, msg2, right, height - 10f);
            batch.end();
        }
    }

    public void levelFinished() {
        ++gamesFinished;
    }

    public void loadPreferences() {
        Preferences preferences = Gdx.app.getPreferences("BBallPref");
        if( preferences != null ) {
            gamesPlayed = preferences.getInteger("gamesPlayed",0);
            gamesFinished = preferences.getInteger("gamesFinished",0);
            bestTime = preferences.getLong("bestTime", 0);
            highestScore = preferences.getInteger("heighestScore", 0);
            // A missing key yields level 0, not the field's initial value of 1.
            gameLevel = preferences.getInteger("gameLevel", 0);
        }
    }

    public void savePreferences() {
        Preferences preferences = Gdx.app.getPreferences("BBallPref");
        if( preferences != null) {
            // Clearing first means only the five keys written below remain in the file, and their
            // names must match the ones read in loadPreferences.
            preferences.clear();
            preferences.putInteger("gamesPlayed", gamesPlayed);
            preferences.putInteger("gamesFinished", gamesFinished);
            preferences.putLong("bestTime", bestTime);
            preferences.putInteger("heighestScore", highestScore);
            preferences.putInteger("gameLevel",gameLevel);
            preferences.flush();
        }
    }
    @Override
    public void dispose() {
        // Items run in the order they were added, for example the ball textures registered by
        // Balls.
        for(Disposable o: disposables) {
            o.dispose();
        }
        disposables.clear();
        batch.dispose();
        font.dispose();
    }

    public void addDisposable(Disposable o) {
        disposables.add(o);
    }

}
