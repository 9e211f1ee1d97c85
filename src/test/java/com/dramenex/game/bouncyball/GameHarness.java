package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the real game in a hidden 540x960 window, with a preferences folder of its own. GameGlobals
 * is one per JVM, so Surefire gives each test class its own JVM and each class one game.
 */
final class GameHarness {
    static MyBouncyBallGame game;
    static File prefsDir;
    private static Thread thread;
    private static final Matrix4 xform = new Matrix4();
    private static final Vector3 pos = new Vector3();
    /** Balls put so far this round in the waste and in each valley, so that none lands on another. */
    private static final int[] placed = new int[3];

    /** Starts the game; preferences given here are stored before it reads them. */
    static MyBouncyBallGame start(String name, Properties prefs) throws Exception {
        prefsDir = new File("target/prefs-" + name).getAbsoluteFile();
        // The old file goes first, so a run starts from the given preferences or from none.
        new File(prefsDir, "BBallPref").delete();
        prefsDir.mkdirs();
        if (prefs != null) {
            // Stored as XML properties, the form desktop Preferences read, under the name the game
            // opens.
            try (OutputStream out = new FileOutputStream(new File(prefsDir, "BBallPref"))) {
                prefs.storeToXML(out, null);
            }
        }
        game = new MyBouncyBallGame();
        // The application runs its loop on this thread until exit, so this becomes the GL thread.
        // Tests reach the game only through get() and run().
        thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(540, 960);
            config.setInitialVisible(false);
            config.disableAudio(true);
            config.setPreferencesConfig(prefsDir.getPath(), Files.FileType.Absolute);
            new Lwjgl3Application(game, config);
        });
        thread.start();
        // Waits up to 600 × 50 ms = 30 s for the application to exist, then for one frame to run.
        for (int i = 0; i < 600 && Gdx.app == null; i++) Thread.sleep(50);
        get(() -> null);
        return game;
    }

    /** Ends the game as closing its window does, and waits until it has been disposed. */
    static void exit() throws InterruptedException {
        // Exit is posted so it runs on the GL thread. The join waits at most 30 s for the game to
        // shut down.
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(30000);
    }

    /** Runs the task on the GL thread after the next frame and returns its result. */
    static <T> T get(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // A failure in the task, assertions included, comes back wrapped in ExecutionException. A
        // task that never runs fails after 30 s.
        return result.get(30, TimeUnit.SECONDS);
    }

    static void run(Runnable task) throws Exception {
        get(() -> {
            task.run();
            return null;
        });
    }

    /** Checks the condition once a frame until it holds; returns the seconds that took. */
    static float waitFor(Callable<Boolean> condition, float seconds) throws Exception {
        long start = System.nanoTime();
        // Checks come one frame apart, and the limit is in wall-clock time.
        while (!get(condition)) {
            float waited = (System.nanoTime() - start) / 1e9f;
            assertTrue(waited < seconds, "still waiting after " + seconds + " s");
        }
        return (System.nanoTime() - start) / 1e9f;
    }

    /** Starts a round of the level with that index by the path the pictures' timeouts take. */
    static void startRound(int level) throws Exception {
        // Every round places its balls from the first slot of each area again.
        Arrays.fill(placed, 0);
        run(() -> {
            BallGame b = game.theGame;
            b.gameLevel.setVisible(false);
            b.tryAgain.setVisible(false);
            b.currentLevel = level;
            b.gameLevel = b.levels.get(level);
            b.timeout(8);
        });
    }

    static Array<BulletEntity> balls() {
        return game.theGame.balls.getBalls();
    }

    /** A paddle's turn about z in degrees, 0 to 360. */
    static float angle(BulletEntity paddle) {
        // getAngleAround returns 0 to 360, so a paddle turned 110 the other way reads 250.
        return paddle.body.getWorldTransform().getRotation(new Quaternion()).getAngleAround(Vector3.Z);
    }

    static Vector3 position(BulletEntity ball) {
        ball.body.getWorldTransform(xform);
        return xform.getTranslation(new Vector3());
    }

    static void place(BulletEntity ball, float x, float y) {
        // Velocity is zeroed so the ball starts from rest where it is put.
        ball.body.setWorldTransform(xform.setToTranslation(pos.set(x, y, -0.05f)));
        ((btRigidBody) ball.body).setLinearVelocity(Vector3.Zero);
    }

    /**
     * Puts each ball that comes into play where the plan says, one a frame, and lets the game's
     * own update find it: R the valley of its colour (red left, green right), W the other
     * valley, X the centre waste. Returns once the game has scored them all.
     */
    static void play(String plan) throws Exception {
        for (int k = 0, tries = 0; k < plan.length(); tries++) {
            // 600 frames with no ball in play fail the test.
            assertTrue(tries < 600, "no ball came into play");
            final char c = plan.charAt(k);
            boolean moved = get(() -> {
                for (BulletEntity b : balls()) {
                    float y = position(b).y;
                    // A ball below the rack (y 3.5) and above the collecting areas is in play.
                    if (y > -2f && y < 3.2f) {
                        // Balls 0 to 7 are red, 8 to 15 green.
                        boolean red = balls().indexOf(b, true) < 8;
                        // side is 0 for the waste, -1 for the left valley and 1 for the right. Red
                        // belongs left, so red with R gives -1.
                        int side = c == 'X' ? 0 : (red == (c == 'R') ? -1 : 1);
                        int j = placed[side + 1]++;
                        // Four to a row: 0.24 apart from x -0.36 in the waste, and 0.18 apart from
                        // ±1.25 in the valleys. Each row is 0.18 higher from y -3.3. Example: the
                        // sixth ball left goes to x -1.43, y -3.12.
                        float x = side == 0 ? -0.36f + (j % 4) * 0.24f : side * (1.25f + (j % 4) * 0.18f);
                        place(b, x, -3.3f + (j / 4) * 0.18f);
                        return true;
                    }
                }
                return false;
            });
            // The plan only moves on once a ball was placed; otherwise the loop waits a frame for
            // the next drop.
            if (moved) k++;
        }
        get(() -> null);
        get(() -> null);
    }
}
