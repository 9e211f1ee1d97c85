/*
 * Checks the rules under the jobs on the running game's own objects, without playing rounds. It
 * covers each level's points by valley and colour, when a round ends and when a level can no
 * longer be won, where thrown balls are collected, the paddles' angle limits, toolbar hit tests
 * and the try-again timeout. Checks that move balls or paddles put them back at the end.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.IntArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.dramenex.game.bouncyball.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rules the jobs rest on, checked on the running game's own objects with no round going. */
class RulesTest {
    static BallGame b;

    @BeforeAll
    static void startGame() throws Exception {
        start("rules", null);
        b = game.theGame;
        // Only hides the level's picture; the checks below call GameLevel, BallTable, Toolbar and
        // TryAgain directly.
        run(() -> b.gameLevel.setVisible(false));
    }

    @AfterAll
    static void stopGame() throws Exception {
        exit();
    }

    /** Puts the ball at (x, y) and reports it to the level, as BallGame does when it finds it. */
    static void report(GameLevel level, BulletEntity ball, float x, float y) {
        place(ball, x, y);
        // The level scores a ball by where it is, so the ball must be placed first.
        level.ballDropped(ball);
    }

    /** The ball that the level dropped last and that has not been reported yet. */
    static BulletEntity dropped() {
        for (BulletEntity ball : balls())
            if (Math.abs(position(ball).y - 2.9f) < 0.001f) return ball;
        throw new AssertionError("no ball dropped");
    }

    @Test
    void eachLevelScoresBySideAndColour() throws Exception {
        // Points per level for a ball in its colour's valley, in the other valley and in the
        // waste; for level 2, these are 10, 3 and -5.
        int[][] rightWrongWaste = {{10, 5, -5}, {10, 3, -5}, {10, -5, -5}};
        run(() -> {
            for (int i = 0; i < 3; i++) {
                GameLevel level = b.levels.get(i);
                int right = rightWrongWaste[i][0], wrong = rightWrongWaste[i][1], waste = rightWrongWaste[i][2];
                level.setBalls(balls());
                level.startNewGame();
                // Red ball 0 goes to the left valley and green ball 8 to the right, each to its
                // own colour's side.
                report(level, balls().get(0), -1.5f, -3f);
                report(level, balls().get(8), 1.5f, -3f);
                assertEquals(2 * right, level.gamePoint(), "level " + (i + 1));
                report(level, balls().get(1), 1.5f, -3f);
                report(level, balls().get(9), -1.5f, -3f);
                assertEquals(2 * right + 2 * wrong, level.gamePoint(), "level " + (i + 1));
                report(level, balls().get(2), 0f, -3f);
                // x 1.5 with y -1.7 lies above the valley, so ball 10 counts as waste like ball 2;
                // ball 0 reported a second time adds nothing.
                report(level, balls().get(10), 1.5f, -1.7f);
                report(level, balls().get(0), 0f, -3f);
                assertEquals(2 * right + 2 * wrong + 2 * waste, level.gamePoint(),
                        "level " + (i + 1) + ": a ball reported twice counts once");
            }
            b.balls.arrange();
        });
    }

    @Test
    void roundEndsWithItsLastBallAndTellsWhetherTheLevelCanStillBeWon() throws Exception {
        // level, a place for each ball the level drops, the report after which the level can no
        // longer be won (0: never), the final score
        Object[][] rounds = {
                {0, "XXXRRRRRRRRRRRRR", 3, 115}, {0, "RRRRRRRRRRRRWWXX", 0, 120},
                {1, "WWWWWWRRRRRRRRRR", 6, 118}, {1, "RRRRRRRRRRRRRWXX", 0, 123},
                {2, "XXXRRRRRRRRRRRRR", 3, 115}, {2, "RRRRRRRRRRRRRRXX", 0, 130}};
        run(() -> {
            for (Object[] round : rounds) {
                GameLevel level = b.levels.get((Integer) round[0]);
                String plan = (String) round[1];
                // For level 1 with XXX first, the score is 3 × -5 + 13 × 10 = 115: after the third
                // report, even all reds cannot reach 120, so lost is 3. On level 2, six W give 18
                // and ten R give 100, for 118; after five W, 15 + 110 = 125 was still enough.
                int lost = (Integer) round[2], score = (Integer) round[3];
                level.setBalls(balls());
                level.startNewGame();
                for (int k = 1; k <= 16; k++) {
                    // Each report makes the level drop the next ball, which dropped() then finds.
                    BulletEntity ball = dropped();
                    boolean red = balls().indexOf(ball, true) < 8;
                    char c = plan.charAt(k - 1);
                    // Same mapping as GameHarness.play: red's valley at -1.5, green's at 1.5,
                    // waste at 0; a ball is red when its index is below 8.
                    report(level, ball, c == 'X' ? 0f : (red == (c == 'R') ? -1.5f : 1.5f), -3f);
                    assertEquals(lost == 0 || k < lost, level.canFinishLevel(), plan + " after " + k);
                    assertEquals(k == 16, level.isGameOver(), plan + " after " + k);
                }
                assertEquals(score, level.gamePoint(), plan);
                assertEquals(score >= 120, level.levelFinished(), plan);
                b.balls.arrange();
            }
        });
    }

    @Test
    void ballsAreCollectedOnceInTheValleysAndTheWaste() throws Exception {
        // The points straddle each edge: valleys beyond |x| 1 below y -1.8, and the centre waste
        // within |x| 0.7 below -2.5; these lie just inside, the next ones just outside.
        float[][] inside = {{-1.01f, -1.81f}, {1.01f, -1.81f}, {0.69f, -2.51f}, {-0.69f, -3.4f}};
        float[][] outside = {{-0.99f, -3f}, {1.5f, -1.79f}, {0.71f, -3f}, {0.5f, -2.49f}};
        run(() -> {
            BulletEntity ball = balls().get(5);
            for (float[] p : inside) {
                // arrange() before each placement lets the same ball be collected again.
                b.balls.arrange();
                place(ball, p[0], p[1]);
                assertSame(ball, b.balls.collectThrownBalls(), p[0] + ", " + p[1]);
                assertNull(b.balls.collectThrownBalls(), "found once at " + p[0] + ", " + p[1]);
            }
            for (float[] p : outside) {
                b.balls.arrange();
                place(ball, p[0], p[1]);
                assertNull(b.balls.collectThrownBalls(), p[0] + ", " + p[1]);
            }
            b.balls.arrange();
        });
    }

    @Test
    void paddlesTurnWithinZeroTo110Degrees() throws Exception {
        run(() -> {
            BallTable table = b.table;
            // The right paddle's angle is clamped: 200 gives 110, and -300 brings it back to 0.
            table.rotate(2, 200);
            assertEquals(110, table.rpAngle);
            assertEquals(110, angle(table.right_paddle), 0.1f);
            table.rotate(2, -300);
            assertEquals(0, table.rpAngle);
            table.rotate(1, 60);
            table.rotate(1, 60);
            assertEquals(110, table.lpAngle);
            // 60 + 60 is clamped to 110; the left paddle turns the other way about z, so its body
            // reads 360 − 110 = 250 degrees.
            assertEquals(250, angle(table.left_paddle), 0.1f);
            table.rotate(1, -200);
            assertEquals(0, table.lpAngle);
            table.reset();
        });
    }

    @Test
    void toolbarButtonsAnswerClicksOnlyWhileActive() throws Exception {
        run(() -> {
            Toolbar toolbar = new Toolbar();
            // 15 units across 540 pixels gives 36 pixels a unit, with the height in the 960/540
            // ratio of the game window.
            toolbar.setCamera(new OrthographicCamera(15, 15 * 960 / 540f));
            assertEquals(1, toolbar.addButton(0, 0, "stop.png", "stop_d.png"));
            assertEquals(2, toolbar.addButton(6.75f, -11.1f, "stop.png", "stop_d.png"));
            assertEquals(1, toolbar.getButtonClicked(270, 480));
            // The world origin maps to the window centre (270, 480); (6.75, -11.1) maps to 270 +
            // 6.75 × 36 = 513 and 480 + 11.1 × 36 ≈ 880.
            assertEquals(2, toolbar.getButtonClicked(513, 880));
            assertEquals(0, toolbar.getButtonClicked(400, 880));
            toolbar.setButtonActive(2, false);
            assertEquals(0, toolbar.getButtonClicked(513, 880));
            toolbar.setButtonActive(2, true);
            assertEquals(2, toolbar.getButtonClicked(513, 880));
            toolbar.dispose();
        });
    }

    @Test
    void tryAgainTimesOutOnceAfterFiveSeconds() throws Exception {
        run(() -> {
            TryAgain tryAgain = new TryAgain();
            IntArray timeouts = new IntArray();
            tryAgain.register(timeouts::add);
            // The 8 given here is what the observer receives at the timeout; this call reports
            // nothing.
            tryAgain.notifyObservers(8);
            tryAgain.setVisible(true);
            tryAgain.update(4.9f);
            tryAgain.update(0.05f);
            tryAgain.update(0.05f);
            assertEquals(0, timeouts.size, "not before 5 s");
            // The steps so far come to about 5 s without a timeout; two more 0.1 s steps take it
            // past 5 s, and it fires once.
            tryAgain.update(0.1f);
            tryAgain.update(0.1f);
            assertEquals(1, timeouts.size);
            assertEquals(8, timeouts.first());
            assertFalse(tryAgain.isVisible());
            // Later updates, even 20 s more, do not report again.
            tryAgain.update(10f);
            tryAgain.update(10f);
            assertEquals(1, timeouts.size);
            tryAgain.dispose();
        });
    }
}
