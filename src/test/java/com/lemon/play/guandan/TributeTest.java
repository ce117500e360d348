/*
 * Tests the tribute exchange between hands, starting from state 15 on a game built by Cards.game.
 * Each test sets lastFinish, the previous hand's finishing order by seat, and deals hands with
 * Cards.hand. It then starts the tribute either directly through JINgong or through
 * panel.processState. It checks the paying and receiving seats, the cards moved between hands, the
 * state that follows and which seat is asked to lead. Cases cover a single payment, a double
 * payment by one team, a refusal with two big jokers, the answers SelectCanChu gives for a
 * returned card, and a computer's return played out over time.
 */
package com.lemon.play.guandan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import app.store.ScoreManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TributeTest {
    private MainUI ui;

    @Before
    public void setUp() {
        ui = Cards.game();
        ui.SetState(15);
    }

    /**
     * Reads the paying seats into two slots. A single payer leaves 255 in the second slot, and a
     * refused tribute leaves 255 in both.
     */
    private int[] from() {
        int[] seats = new int[2];
        ui.GetForm(seats);
        return seats;
    }

    private int[] to() {
        int[] seats = new int[2];
        ui.GetTo(seats);
        return seats;
    }

    @Test
    public void theLastFinisherPaysHisHighestCardToTheFirst() {
        // Seat 0 finished first and seat 3 last, so seat 3 pays its highest card, Kd out of 5s 9h
        // Kd, to seat 0.
        ui.lastFinish = new int[]{0, 1, 2, 3};
        Cards.hand(ui, 0, "3s 4s");
        Cards.hand(ui, 3, "5s 9h Kd");
        ui.JINgong(0, 0, new byte[4]);
        assertArrayEquals(new int[]{3, 255}, from());
        assertArrayEquals(new int[]{0, 255}, to());
        // Seat 0 goes from 3s 4s to three cards, with Kd placed after them at index 2.
        assertEquals(3, ui.GetCardCount(0));
        assertEquals(Cards.of("Kd")[0], ui.hands[0][2]);
        byte[] pokers = new byte[4];
        ui.GetPoker(pokers);
        assertEquals(pokers[0], pokers[3]);
        assertEquals(16, ui.GetState());
    }

    @Test
    public void whenTheLastTwoAreOneTeamBothPayAndTheHigherCardLeads() {
        // Seats 1 and 3 finished last and sit on one team, so both pay. Ah beats Kd, so Ah goes to
        // the first finisher, seat 0, and Kd goes to seat 2.
        ui.lastFinish = new int[]{0, 2, 1, 3};
        Cards.hand(ui, 1, "4d Ah");
        Cards.hand(ui, 3, "5s Kd");
        ui.JINgong(0, 0, new byte[4]);
        assertArrayEquals(new int[]{1, 3}, from());
        assertArrayEquals(new int[]{0, 2}, to());
        assertEquals(Cards.of("Ah")[0], ui.hands[0][0]);
        assertEquals(Cards.of("Kd")[0], ui.hands[2][0]);

        ui.SelectCanChu();
        ui.HUIgong(0, 0, Cards.of("Ah"));
        ui.SetMExchange();
        assertEquals(18, ui.GetState());
        // Seat 1 paid the higher card, Ah, so it is asked to lead once the return is done.
        assertEquals(1, ui.GetWantChutIndex());
    }

    @Test
    public void bothBigJokersRefuseTheTributeAndTheFirstLeads() {
        ui = Ui.startedGame();
        // startedGame replaces the game built in setUp, so state 15 has to be set again here.
        ui.SetState(15);
        ui.lastFinish = new int[]{0, 2, 1, 3};
        // The finishing order, as the last hand's settlement leaves it for the table.
        System.arraycopy(ui.lastFinish, 0, ScoreManager.seatRanks, 0, 4);
        Cards.hand(ui, 0, "3s 4s");
        Cards.hand(ui, 1, "4d BJ");
        Cards.hand(ui, 3, "5s BJ");
        // Seats 1 and 3 each hold a BJ, so the tribute is refused: no payers or receivers are set
        // and the state stays at 15.
        ui.panel.processState();
        assertArrayEquals(new int[]{255, 255}, from());
        assertArrayEquals(new int[]{255, 255}, to());
        assertTrue(ui.panel.noExchange);
        assertEquals(15, ui.GetState());
        // Each refusing seat shows its big joker as one small card back.
        CardTableView table = ui.panel.cardTable;
        Point seat1 = table.chuCenterPoints[1];
        // The card back is looked for half a small card width left of seat 1's play centre.
        assertTrue(Ui.shows(Ui.draw(ui), table.cardBackBitmap, new Point(seat1.x - table.smallCardWidth / 2, seat1.y)));
        // After the refusal has been shown for a while, play moves on to state 18 and seat 0, the
        // first finisher, leads.
        Cards.idle(3100);
        assertEquals(18, ui.GetState());
        assertEquals(0, ui.GetWantChutIndex());
        assertTrue(ui.IsWaiting());
    }

    @Test
    public void selectCanChuAnswers() {
        ui.lastFinish = new int[]{0, 1, 2, 3};
        Cards.hand(ui, 0, "5h 8c Qs BJ");
        Cards.hand(ui, 3, "3d Kd");
        ui.JINgong(0, 0, new byte[4]);
        // Seat 0 holds 5h 8c Qs BJ plus the paid Kd. The answers are -4 for an empty choice, -3
        // for two cards, -2 for Qs or BJ, -1 for 9d, which is not in the hand, and 0 for 8c.
        ui.SetSelPokers(new byte[0], 0);
        assertEquals(-4, ui.SelectCanChu());
        ui.SetSelPokers(Cards.of("5h 8c"), 2);
        assertEquals(-3, ui.SelectCanChu());
        ui.SetSelPokers(Cards.of("Qs"), 1);
        assertEquals(-2, ui.SelectCanChu());
        ui.SetSelPokers(Cards.of("BJ"), 1);
        assertEquals(-2, ui.SelectCanChu());
        ui.SetSelPokers(Cards.of("9d"), 1);
        assertEquals(-1, ui.SelectCanChu());
        ui.SetSelPokers(Cards.of("8c"), 1);
        assertEquals(0, ui.SelectCanChu());
        ui.HUIgong(0, 0, Cards.of("8c"));
        // Seat 3 kept only 3d after paying Kd, so the returned 8c sits after it at index 1.
        assertEquals(Cards.of("8c")[0], ui.hands[3][1]);
    }

    @Test
    public void aComputerReturnsACardBelowTenAndThePayerLeadsAfterTheMove() {
        // Seat 0 finished last, so it pays Ah to seat 1. Seat 1 is a computer seat and answers on
        // its own after the delay.
        ui.lastFinish = new int[]{1, 2, 3, 0};
        Cards.hand(ui, 0, "3s 4s Ah");
        Cards.hand(ui, 1, "6c Tc Kc");
        Cards.hand(ui, 2, "9s");
        Cards.hand(ui, 3, "9d");
        ui.panel.processState();
        assertEquals(16, ui.GetState());
        Cards.idle(1000);
        assertEquals(18, ui.GetState());
        byte[] pokers = new byte[4];
        ui.GetPoker(pokers);
        assertEquals(Cards.of("6c")[0], pokers[1]);
        assertEquals(3, ui.GetCardCount(0));
        // Seat 0 ends with 3s 4s and the returned 6c, which sits at index 2.
        assertEquals(Cards.of("6c")[0], ui.hands[0][2]);
        assertEquals(0, ui.GetWantChutIndex());
        assertTrue(ui.IsWaiting());
    }
}
