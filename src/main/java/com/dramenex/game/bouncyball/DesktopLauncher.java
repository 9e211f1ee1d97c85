/*
 * Starts the game on the LWJGL3 desktop backend in a 540 by 960 window, taller than it is wide.
 */
package com.dramenex.game.bouncyball;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Desktop start: opens the game in a portrait window. */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Bouncy Ball");
		config.setWindowedMode(540, 960);
		new Lwjgl3Application(new MyBouncyBallGame(), config);
	}
}
