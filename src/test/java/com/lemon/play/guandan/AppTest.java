/*
 * Runs the app under Robolectric on a 1600 by 900 landscape screen with real drawing. It checks
 * the title screen right after launch, then that tapping the start point deals the table.
 */
package com.lemon.play.guandan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    @Test
    public void titleIsDrawn() {
        MainUI ui = Ui.launch();
        Bitmap screen = Ui.draw(ui);

        assertEquals(1600, screen.getWidth());
        assertEquals(900, screen.getHeight());
        // -1 is the title-screen value of Song.backgroundIndex.
        assertEquals(-1, ui.song.backgroundIndex);
        assertEquals(View.VISIBLE, ui.startMenu.getVisibility());
        // The start point must differ in colour from the corner pixel at 100,100, so something is
        // drawn there.
        assertNotEquals("the start button art marks the start area",
                screen.getPixel(100, 100), screen.getPixel(Ui.START_X, Ui.START_Y));
    }

    @Test
    public void startDealsTheTable() {
        MainUI ui = Ui.launch();
        Ui.draw(ui);

        Ui.tap(ui, Ui.START_X, Ui.START_Y);
        Ui.idle(200);

        assertEquals(View.GONE, ui.startMenu.getVisibility());
        assertEquals(18, ui.GetState());
        for (int seat = 0; seat < 4; seat++) {
            // 27 cards for each of four seats makes 108, two full decks of 54.
            assertEquals("cards of seat " + seat, 27, ui.GetCardCount(seat));
        }
        assertNotEquals(-1, ui.song.backgroundIndex);
        Ui.draw(ui);
    }
}
