/*
 * Drives one running game through its jobs in order: the start-up layout, the first round,
 * paddles, scoring, winning and losing levels, the stop button, the reset key and resizing. JUnit
 * runs the tests by method name, and they share the game, so each test starts from the state the
 * previous one left. job10 sorts after job08 and runs last, since it changes the window size.
 * Every check runs on the GL thread through GameHarness.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.dramenex.game.bouncyball.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

/** One test a job of the game, in the order of the jobs; the first sees the game as it starts. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JobsTest {
    static BallGame b;
    static GameGlobals g;

    @BeforeAll
    static void startGame() throws Exception {
        start("jobs", null);
        b = game.theGame;
        g = GameGlobals.getInstance();
    }

    @AfterAll
    static void stopGame() throws Exception {
        exit();
    }

    @Test
    void job01Start() throws Exception {
        Thread.sleep(1000);
        run(() -> {
            assertTrue(Gdx.graphics.getWidth() < Gdx.graphics.getHeight());
            assertEquals(16, balls().size);
            for (int i = 0; i < 16; i++) {
                Vector3 p = position(balls().get(i));
                // The 16 balls wait in a row at y 3.5, 0.1625 apart from x -1.5; ball 15 sits at
                // 0.9375.
                assertEquals(-1.5f + i * 0.1625f, p.x, 0.02f);
                assertEquals(3.5f, p.y, 0.02f);
                String picture = ((FileTextureData) b.balls.tex[i].getTextureData()).getFileHandle().name();
                // Indexes 0 to 7 use the red picture and 8 to 15 the green one, the same split
                // GameHarness.play uses to tell the colours apart.
                assertEquals(i < 8 ? "br.png" : "bg.png", picture);
            }
            assertEquals(-0.8f, position(b.table.left_paddle).x, 0.01f);
            assertEquals(0.8f, position(b.table.right_hinge).x, 0.01f);
            ColorAttribute hinge = (ColorAttribute) b.table.left_hinge.modelInstance.materials.get(0).get(ColorAttribute.Diffuse);
            assertEquals(Color.BLACK, hinge.color);
            assertEquals(0, b.currentLevel);
            assertTrue(b.levels.get(0).isVisible());
            // (513, 880) is the stop button's pixel; 0 means that no active button was hit.
            assertEquals(0, b.toolbar.getButtonClicked(513, 880), "the stop button starts inactive");
        });
    }

    @Test
    void job02RoundStart() throws Exception {
        float waited = waitFor(() -> g.gameStarted, 12);
        // g.gameStarted turns true only after the level's picture has shown for more than 5 s; 12
        // s bounds the wait.
        assertTrue(waited > 5, "the round starts after the level's picture");
        run(() -> {
            assertFalse(b.levels.get(0).isVisible());
            int dropped = 0;
            for (BulletEntity ball : balls()) {
                float y = position(ball).y;
                // Racked balls stay at 3.5, above 3.2; exactly one ball has dropped to 2.9 to
                // start the round.
                if (y < 3.2f) {
                    dropped++;
                    assertEquals(2.9f, y, 0.05f);
                }
            }
            assertEquals(1, dropped);
        });
    }

    @Test
    void job03Paddles() throws Exception {
        startRound(0);
        // Sixteen balls sent to the waste end the round, so the drag below must leave the right
        // paddle at 0.
        play("XXXXXXXXXXXXXXXX");
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            assertFalse(g.gameStarted);
            input.touchDown(400, 500, 0, 0);
            assertFalse(input.touchDragged(400, 700, 0));
            assertEquals(0, b.table.rpAngle);
        });
        // Typing 'a' puts the balls and paddles back before the next round starts.
        run(() -> Gdx.input.getInputProcessor().keyTyped('a'));
        startRound(0);
        int points = 0;
        for (int side : new int[] {1, -1}) {
            BulletEntity ball = get(() -> {
                // The ball in play is the one between -1.8 and the rack at 3.2.
                for (BulletEntity x : balls())
                    if (position(x).y > -1.8f && position(x).y < 3.2f) return x;
                return null;
            });
            // (±0.4, -1.68) lies on the paddle; half a second later, the ball must still rest
            // there.
            run(() -> place(ball, side * 0.4f, -1.68f));
            Thread.sleep(500);
            // 270 is the middle of the 540-pixel window, so 400 touches the right half and 140 the
            // left.
            int screenX = 270 + side * 130;
            run(() -> {
                assertEquals(side * 0.4f, position(ball).x, 0.05f, "the ball rests on the paddle");
                assertTrue(position(ball).y > -1.75f, "and does not fall through");
                Gdx.input.getInputProcessor().touchDown(screenX, 500, 0, 0);
            });
            run(() -> {
                // A 30-pixel drag down must turn that side's paddle by between 5 and 110 degrees.
                Gdx.input.getInputProcessor().touchDragged(screenX, 530, 0);
                float turned = side > 0 ? b.table.rpAngle : b.table.lpAngle;
                assertTrue(turned > 5 && turned < 110, "dragging down turns the paddle");
            });
            run(() -> {
                Gdx.input.getInputProcessor().touchUp(screenX, 530, 0, 0);
                assertEquals(0, side > 0 ? b.table.rpAngle : b.table.lpAngle, "the next drag counts from 0");
            });
            // The thrown ball must reach inValley within 10 s, beyond x 1 on its own side.
            waitFor(() -> b.balls.inValley.contains(ball, true), 10);
            assertTrue(side * get(() -> position(ball).x) > 1, "the ball is thrown out to that side");
            int before = points;
            points = get(() -> g.points);
            assertTrue(points > before, "the ball is scored");
        }
    }

    @Test
    void job04Scoring() throws Exception {
        startRound(0);
        // On level 1, a ball in its own valley gives 10, the other valley 5 and the waste -5, so
        // the total goes 10, then 15, then 10.
        play("R");
        assertEquals(10, (int) get(() -> g.points));
        play("W");
        assertEquals(15, (int) get(() -> g.points));
        play("X");
        run(() -> {
            assertEquals(10, g.points);
            // Each scored ball makes the next one drop, so exactly one ball lies between 0 and the
            // rack.
            int inPlay = 0;
            for (BulletEntity ball : balls())
                if (position(ball).y < 3.2f && position(ball).y > 0) inPlay++;
            assertEquals(1, inPlay, "the next ball drops");
        });
    }

    @Test
    void job05LevelWon() throws Exception {
        startRound(1);
        run(() -> b.update(9f));
        int finished = get(() -> g.gamesFinished);
        // On level 2 (right 10, wrong 3, waste -5), this plan scores 3 − 5 − 5 + 13 × 10 = 123,
        // which reaches the 120 that wins.
        play("WXXRRRRRRRRRRRRR");
        run(() -> {
            assertEquals(123, b.levels.get(1).gamePoint());
            assertEquals(2, b.currentLevel, "the last ball lifts level 2 to 123 and wins it");
            assertEquals(2, g.getGameLevel());
            assertEquals(finished + 1, g.gamesFinished);
            assertTrue(g.bestTime > 0, "the first finished round sets the best time");
            assertTrue(b.levels.get(2).isVisible());
        });
        // Winning level 3 and then level 1 must leave the game at index 1, with level 2's picture
        // showing.
        startRound(2);
        play("RRRRRRRRRRRRRRRR");
        startRound(0);
        play("RRRRRRRRRRRRRRRR");
        Thread.sleep(1000);
        run(() -> {
            assertEquals(1, b.currentLevel);
            assertTrue(b.levels.get(1).isVisible(), "level 2 shows its picture again");
            assertFalse(g.gameStarted);
        });
        // The level 2 round then starts by itself within 9 s, once the picture times out.
        waitFor(() -> g.gameStarted, 9);
        assertEquals(1, (int) get(() -> b.currentLevel));
    }

    @Test
    void job06LevelLost() throws Exception {
        startRound(2);
        // 13 × 10 − 3 × 5 = 115 on level 3, short of 120, so the round is lost.
        play("RRRRRRRRRRRRRXXX");
        run(() -> {
            assertEquals(115, g.points);
            assertTrue(b.tryAgain.isVisible(), "115 loses level 3");
            assertFalse(g.gameStarted);
        });
        float waited = waitFor(() -> g.gameStarted, 8);
        // The try-again picture must show for over 4 s, and the round then restarts at the same
        // level.
        assertTrue(waited > 4, "the try-again picture shows for 5 seconds");
        run(() -> {
            assertEquals(2, b.currentLevel);
            assertFalse(b.tryAgain.isVisible());
        });
    }

    @Test
    void job07StopButton() throws Exception {
        startRound(0);
        // After two wastes, the 14 balls left can still give 140 − 10 = 130. After a third waste,
        // at most 130 − 15 = 115 < 120 is possible, so the button becomes active.
        play("XX");
        run(() -> {
            Gdx.input.getInputProcessor().touchDown(513, 880, 0, 0);
            assertTrue(g.gameStarted, "level 1 can still reach 120: the button does nothing");
        });
        play("X");
        run(() -> {
            // Pressing the button ends the round, shows the try-again picture and puts every ball
            // back at 3.5.
            Gdx.input.getInputProcessor().touchDown(513, 880, 0, 0);
            assertFalse(g.gameStarted);
            assertTrue(b.tryAgain.isVisible());
            for (BulletEntity ball : balls()) assertEquals(3.5f, position(ball).y, 0.01f);
        });
    }

    @Test
    void job08KeyA() throws Exception {
        startRound(0);
        run(() -> {
            // Turns the left paddle (1) by 40 and the right (2) by 60, so the reset has something
            // to undo.
            b.table.rotate(1, 40);
            b.table.rotate(2, 60);
            Gdx.input.getInputProcessor().keyTyped('a');
            for (int i = 0; i < 16; i++) {
                Vector3 p = position(balls().get(i));
                assertEquals(-1.5f + i * 0.1625f, p.x, 0.001f);
                assertEquals(3.5f, p.y, 0.001f);
            }
            assertEquals(0, angle(b.table.left_paddle), 0.01f);
            assertEquals(0, angle(b.table.right_paddle), 0.01f);
            assertEquals(-0.8f, position(b.table.left_paddle).x, 0.001f);
        });
    }

    @Test
    void job10Resize() throws Exception {
        // The window grows 120 pixels taller; the wait lasts until the camera has taken the new
        // height.
        run(() -> ((Lwjgl3Graphics) Gdx.graphics).setWindowedMode(540, 1080));
        waitFor(() -> game.camera.viewportHeight == 1080, 10);
        run(() -> {
            // Projected to device coordinates, the text's top line at pixel (10, 1070) must have y
            // between 0.9 and 1, inside the top of the window.
            Vector3 topLeft = new Vector3(10, 1070, 0).prj(g.batch.getProjectionMatrix());
            assertTrue(topLeft.x > -1 && topLeft.y < 1 && topLeft.y > 0.9f, "the text's top line shows in the window");
        });
        startRound(0);
        play("XXX");
        run(() -> {
            // The button that sat 400 pixels below the centre (480 + 400 = 880) is expected 400
            // below the new centre, 540 + 400 = 940.
            Gdx.input.getInputProcessor().touchDown(513, 940, 0, 0);
            assertFalse(g.gameStarted, "the stop button answers where it shows in the taller window");
            assertTrue(b.tryAgain.isVisible());
        });
    }
}
