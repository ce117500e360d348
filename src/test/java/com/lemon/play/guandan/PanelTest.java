/*
 * Drives the player's controls by touches on ui.panel.cardTable: selecting cards by drag and tap,
 * and the two buttons, whose places trade when Song.swapButtons is set. Further tests rig a table
 * where nothing beats the standing play, and settle a round to follow the score dialog back to the
 * title.
 */
package com.lemon.play.guandan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player's controls on the table: his cards and the 出牌 and 不出 buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelTest {

    /**
     * Fails the test when no dialog has been shown; String.valueOf turns a null message into the
     * text null.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void dragRaisesAndTapLowers() {
        MainUI ui = Ui.startedGame();
        CardTableView table = ui.panel.cardTable;
        // selectedIndices counts across both rows, top row first, so bottom card k has index first
        // + k.
        int first = table.topRowCount;
        float y = Ui.bottomBandY(table);

        Ui.drag(ui, Ui.bottomCardX(table, 1), y, Ui.bottomCardX(table, 3), y);

        // Dragging from bottom card 1 to 3 selects every card it passes, first+1 to first+3; the
        // sets ignore the order.
        assertEquals(new HashSet<>(Arrays.asList(first + 1, first + 2, first + 3)),
                new HashSet<>(table.selectedIndices));
        assertEquals(3, table.selectedIndices.size());

        Ui.draw(ui);
        // 35 pixels above the band, where card 2 sits raised after the drag; tapping it drops it
        // from the selection.
        Ui.tap(ui, Ui.bottomCardX(table, 2), y - 35);

        assertEquals(new HashSet<>(Arrays.asList(first + 1, first + 3)), new HashSet<>(table.selectedIndices));

        // The last card's right edge, as drawn, picks the last card.
        int last = table.bottomRowCount - 1;
        // leftX + bottomRowOffset + last * bottomRowGap is the last card's left edge, and
        // cardWidth - 2 lands 2 pixels inside its right side.
        Ui.tap(ui, table.leftX + table.bottomRowOffset + last * table.bottomRowGap + table.cardWidth - 2, y);
        assertTrue(table.selectedIndices.contains(first + last));
    }

    @Test
    public void buttonsPlayAndPass() {
        MainUI ui = Ui.startedGame();
        CardTableView table = ui.panel.cardTable;
        assertEquals(18, ui.GetState());
        assertTrue(ui.IsWaiting());
        Bitmap screen = Ui.draw(ui);
        // Unswapped, the 出牌 image is drawn at passButtonPoint and the 不出 image at chuButtonPoint.
        assertTrue("出牌 on the left", Ui.shows(screen, table.chuBitmap, table.passButtonPoint));
        assertTrue("不出 on the right", Ui.shows(screen, table.passBitmap, table.chuButtonPoint));
        // Without this, two identical images would pass both asserts above.
        assertFalse("the two images differ", Ui.shows(screen, table.passBitmap, table.passButtonPoint));

        // This point shows 不出, but the player leads here, so passing is refused with a must-play
        // message and the hand stays at 27.
        Ui.tapButton(ui, table.chuButtonPoint);
        assertEquals("你必须选择出牌！", latestMessage());
        assertEquals(27, ui.GetCardCount(0));
        assertTrue(ui.IsWaiting());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        assertFalse(dialog.isShowing());

        // One bottom card selected, then the 出牌 point plays it: 26 left, one on the table, no
        // longer waiting, selection cleared.
        Ui.tap(ui, Ui.bottomCardX(table, 0), Ui.bottomBandY(table));
        assertEquals(1, table.selectedIndices.size());
        Ui.tapButton(ui, table.passButtonPoint);

        assertEquals(26, ui.GetCardCount(0));
        assertEquals(1, ui.GetChuPokerCount(0));
        assertFalse(ui.IsWaiting());
        assertTrue(table.selectedIndices.isEmpty());
    }

    @Test
    public void swappedButtonsTradeActions() {
        MainUI ui = Ui.startedGame();
        CardTableView table = ui.panel.cardTable;
        // Set after the deal; the next draw must already show the images swapped.
        ui.song.swapButtons = true;
        Bitmap screen = Ui.draw(ui);
        assertTrue("出牌 on the right", Ui.shows(screen, table.chuBitmap, table.chuButtonPoint));
        assertTrue("不出 on the left", Ui.shows(screen, table.passBitmap, table.passButtonPoint));

        // The lowest card, first of the top row: a computer seat will beat it.
        Ui.tap(ui, table.leftX + table.topRowOffset + table.topRowGap / 2f, table.topRowY + 20);
        Ui.tapButton(ui, table.chuButtonPoint);
        assertEquals(26, ui.GetCardCount(0));
        assertEquals(1, ui.GetChuPokerCount(0));

        Ui.untilPlayerTurn(ui);
        int standing = ui.GetCurMaxIndex();
        assertTrue("a computer seat's play stands: " + standing, standing >= 1 && standing <= 3);
        Ui.draw(ui);
        // Swapped, passButtonPoint shows 不出: the player passes and keeps 26 cards.
        Ui.tapButton(ui, table.passButtonPoint);

        assertTrue(ui.GetChuCheck(0));
        assertFalse(ui.IsWaiting());
        assertEquals(26, ui.GetCardCount(0));
    }

    @Test
    public void emptyPlayWhenNothingBeatsPasses() {
        MainUI ui = Ui.startedGame();
        // Seat 0 holds three low singles; seat 3's pair of big jokers stands.
        byte[] low = {3, (1 << 5) | 5, (2 << 5) | 7};
        Arrays.fill(ui.hands[0], (byte) 0);
        System.arraycopy(low, 0, ui.hands[0], 0, low.length);
        ui.counts[0] = low.length;
        // Seat 3's play set by hand, as Cards.table would: two big jokers (17), type 98, a pair,
        // with order and num 17; maxSeat 3 makes it the play to beat.
        ui.chu[3][0] = 17;
        ui.chu[3][1] = 17;
        ui.chuCounts[3] = 2;
        ui.chuType[3] = 98;
        ui.chuOrder[3] = 17;
        ui.chuNum[3] = 17;
        ui.maxSeat = 3;
        ui.turn = 0;
        ui.SetIsWaiting(true);
        CardTableView table = ui.panel.cardTable;
        table.clearSelected();
        Ui.draw(ui);
        assertFalse("nothing beats the jokers", ui.GetTiShi());

        // This point shows 出牌, yet with nothing selected and nothing able to beat the jokers the
        // press counts as a pass.
        Ui.tapButton(ui, table.passButtonPoint);

        assertTrue("the player passed", ui.GetChuCheck(0));
        assertFalse(ui.IsWaiting());
        assertEquals(3, ui.GetCardCount(0));
        Ui.idle(1500);
        assertNotEquals("the turn moved on", 0, ui.GetWantChutIndex());
        assertTrue("seat 1 acted", ui.GetChuCheck(1) || ui.GetChuPokerCount(1) > 0);
        Ui.draw(ui);
    }

    @Test
    public void cancelReturnsToTitle() {
        MainUI ui = Ui.startedGame();
        // A finished hand: order 0,1,2,3, team 0 winning and rising 3; state 20 and settleRound
        // bring up the score dialog, +3 for the player and -3 for the next seat.
        ui.finish = new int[]{0, 1, 2, 3};
        ui.rise = 3;
        ui.winTeam = 0;
        ui.SetState(20);
        ui.scoreManager.settleRound(new int[4]);
        Ui.idle(100);

        assertTrue(latestMessage().contains("玩家积分3"));
        assertTrue(latestMessage().contains("下家积分-3"));
        // The neutral button leaves for the title: backgroundIndex back to -1 and the start art
        // drawn again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Ui.idle(100);

        assertEquals(-1, ui.song.backgroundIndex);
        Bitmap title = Ui.draw(ui);
        assertNotEquals(title.getPixel(100, 100), title.getPixel(Ui.START_X, Ui.START_Y));

        Ui.tap(ui, Ui.START_X, Ui.START_Y);
        assertEquals(18, ui.GetState());
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(27, ui.GetCardCount(seat));
        }
    }
}
