/*
 * Checks through Robolectric's ShadowSoundPool that computer plays and passes and a dialog click
 * sound their clips in Song's pool, and that a bomb shows its effect text for a while. setUp gives
 * seats 0, 2 and 3 one card each.
 */
package com.lemon.play.guandan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    private MainUI ui;
    private ShadowSoundPool sounds;

    @Before
    public void setUp() {
        ui = Cards.game();
        // The shadow records each resource played through ui.song.pool.
        sounds = shadowOf(ui.song.pool);
        ui.SetState(18);
        Cards.hand(ui, 0, "3s");
        Cards.hand(ui, 2, "4s");
        Cards.hand(ui, 3, "5s");
    }

    @Test
    public void aComputerBombIsVoicedAndShown() {
        Cards.hand(ui, 1, "7s 7h 7c 7d");
        ui.turn = 1;
        ui.panel.processState();
        Cards.idle(100);
        // Four sevens from seat 1 must voice other_32 and show 炸弹, gone again 1500 ms later.
        assertTrue(sounds.wasResourcePlayed(R.raw.other_32));
        assertEquals(View.VISIBLE, ui.effectText.getVisibility());
        assertEquals("炸弹", ui.effectText.getText().toString());
        Cards.idle(1500);
        assertEquals(View.GONE, ui.effectText.getVisibility());
    }

    @Test
    public void aPassIsVoicedAndADialogClickClicks() {
        Cards.hand(ui, 1, "3h 4h");
        Cards.table(ui, 0, "BJ");
        ui.turn = 1;
        ui.panel.processState();
        boolean voiced = false;
        for (int n = 1; n <= 4; n++)
            voiced |= sounds.wasResourcePlayed(ui.getResources().getIdentifier("pass_alt_" + n, "raw", ui.getPackageName()));
        assertTrue(voiced);

        ui.maxSeat = -1;
        ui.turn = 0;
        ui.SetIsWaiting(true);
        ui.panel.onPassPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你必须选择出牌！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cards.idle(100);
        // effect_1 is Song's dialog-click clip.
        assertTrue(sounds.wasResourcePlayed(R.raw.effect_1));
    }
}
