package com.dramenex.game.bouncyball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class Toolbar {
    private final Array<ToolButton> buttons = new Array<ToolButton>();
    /**
     * Size is in world units of the toolbar camera, not pixels.
     */
    private static final float BUTTON_SIZE = 1f;
    private static final float BUTTON_HALFSIZE = BUTTON_SIZE * 0.5f;
    private OrthographicCamera oc;
    public void setCamera(OrthographicCamera cam) {
        oc = cam;
    }
    /**
     * Adds a button to the toolbar
     * @param xPos x position
     * @param yPos y position
     * @param activeName file name for active version of the button
     * @param inactiveName file name for inactive version of the button
     * @return ID that can be used for setButtonActive. Starts from
     * 1 and is automatically assigned incrementally.
     */
    public int addButton(float xPos, float yPos, String activeName,
                         String inactiveName) {
        buttons.add(new ToolButton(xPos, yPos, activeName, inactiveName));
        // The new size equals the one-based ID, since buttons are only appended and never removed.
        return buttons.size;
    }
    public void draw(SpriteBatch spBatch) {
        for (ToolButton b : buttons) {
            b.draw(spBatch);
        }
    }
    public void setButtonActive(int id, boolean state) {
        // IDs are one-based; 0 or an ID above the count throws from Array.get.
        buttons.get(id - 1).setActive(state);
    }
    /**
     * Returns ID of button that has been clicked. The ID is the same
     * assigned by addButton().
     * @param screenX x coordinate (CAUTION: top-left corner of the screen
     *                is the origin)
     * @param screenY y coordinate (CAUTION: top-left corner of the screen
     *                is the origin)
     * @return 0 if no buttons were clicked
     */
    public int getButtonClicked(int screenX, int screenY) {
        // Loop index is zero-based while IDs start at 1, so the first matching button in insertion
        // order wins and ID is index plus one.
        for (int id = 0; id < buttons.size; id++) {
            if (buttons.get(id).isClicked(screenX, screenY, oc))
                return id + 1;
        }
        return 0;
    }
    public void dispose() {
        for (ToolButton b : buttons) {
            b.dispose();
        }
    }
    public class ToolButton {
        private final Vector3 pos = new Vector3();
        private boolean active = true;
        private final Texture texActive;
        private final Sprite spActive;
        private Texture texInactive;
        private Sprite spInactive;
        public ToolButton(float xPos, float yPos, String activeName,
                          String inactiveName) {
            texActive = new Texture(Gdx.files.internal(activeName));
            spActive = new Sprite(texActive);
            spActive.setSize(BUTTON_SIZE, BUTTON_SIZE);
            // Position is the button centre; the sprite's corner is offset by half the size, e.g.
            // centre (3, 2) gives corner (2.5, 1.5).
            spActive.setPosition(xPos - BUTTON_HALFSIZE,
                    yPos - BUTTON_HALFSIZE);
            // An empty inactive name means no inactive sprite, so an inactive button draws
            // nothing.
            if (!inactiveName.isEmpty()) {
                texInactive =
                        new Texture(Gdx.files.internal(inactiveName));
                spInactive = new Sprite(texInactive);
                spInactive.setSize(BUTTON_SIZE, BUTTON_SIZE);
                spInactive.setPosition(xPos - BUTTON_HALFSIZE,
                        yPos - BUTTON_HALFSIZE);
            }
        }
        public boolean isActive() {
            return active;
        }
        public void setActive(boolean active) {
            this.active = active;
        }
        public void draw(SpriteBatch spBatch) {
            if (isActive()) {
                spActive.draw(spBatch);
            } else {
                if (spInactive != null) spInactive.draw(spBatch);
            }
        }
        public boolean isClicked(int screenX, int screenY,
                                 OrthographicCamera oc) {
            // Inactive buttons never report a click, even when an inactive sprite is drawn at the
            // same spot.
            if (isActive()) {
                pos.x = screenX;
                pos.y = screenY;
                pos.z = 1f;
                // unproject maps top-left-origin screen pixels into world units in place, so the
                // camera must be set before any click test or this throws on null.
                pos.set(oc.unproject(pos));
                if (spActive.getBoundingRectangle().contains(pos.x,
                        pos.y)) {
                    return true;
                }
            }
            return false;
        }
        public void dispose() {
            if (texActive != null)
                texActive.dispose();
            if (texInactive != null)
                texInactive.dispose();
        }
    }
}
