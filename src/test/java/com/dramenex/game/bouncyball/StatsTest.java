/*
 * Checks that the statistics saved in the preferences file are read at start and written back
 * after exit. It uses a game of its own, started with a seeded file.
 */
package com.dramenex.game.bouncyball;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import static com.dramenex.game.bouncyball.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class StatsTest {

    @Test
    void job09StatsKept() throws Exception {
        Properties stored = new Properties();
        stored.setProperty("gamesPlayed", "4");
        stored.setProperty("gamesFinished", "3");
        // The best time is kept in milliseconds; 65000 is 65 s.
        stored.setProperty("bestTime", "65000");
        // The key is spelled heighestScore in the file; the game reads it into g.highestScore.
        stored.setProperty("heighestScore", "100");
        stored.setProperty("gameLevel", "2");
        start("stats", stored);
        BallGame b = game.theGame;
        GameGlobals g = GameGlobals.getInstance();
        run(() -> {
            assertEquals(2, b.currentLevel, "the game opens at the saved level");
            assertTrue(b.levels.get(2).isVisible());
            assertEquals(4, g.gamesPlayed);
            assertEquals(3, g.gamesFinished);
            assertEquals(65000, g.bestTime);
            assertEquals(100, g.highestScore);
        });
        startRound(2);
        play("RRRRRRRRRRRRRRRR");
        // The round lasts much less than 65 s, so its time must replace the stored best.
        long duration = get(() -> g.now - g.start);
        assertTrue(duration > 0 && duration < 65000, "the round took " + duration + " ms");
        // exit() waits for the game to be disposed; the file is read again after that.
        exit();

        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(prefsDir, "BBallPref"))) {
            saved.loadFromXML(in);
        }
        // Games played and finished each rise by one, and winning level 3 sets the saved level
        // back to index 0.
        assertEquals("5", saved.getProperty("gamesPlayed"));
        assertEquals("4", saved.getProperty("gamesFinished"));
        assertEquals(String.valueOf(duration), saved.getProperty("bestTime"), "the shorter round is the best time");
        int highest = Integer.parseInt(saved.getProperty("heighestScore"));
        assertTrue(highest >= 150 && highest <= 160, "highest score " + highest);
        assertEquals("0", saved.getProperty("gameLevel"));
    }
}
