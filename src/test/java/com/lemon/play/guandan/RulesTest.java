/*
 * Calls MainUI's rules directly, with no touches: analyze's type codes, PeopleCanChu's verdicts,
 * computer moves through ChuPai, hints, who leads once a seat is out, hand-end points and the
 * level climb. setUp starts a game at state 18; each test rigs hands with Cards.hand and standing
 * plays with Cards.table.
 */
package com.lemon.play.guandan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private MainUI ui;

    @Before
    public void setUp() {
        ui = Cards.game();
        ui.SetState(18);
    }

    /**
     * analyze returns null for cards that form no play, which shows as -1 here.
     */
    private int type(String text) {
        byte[] cards = Cards.of(text);
        int[] kind = ui.analyze(cards, cards.length);
        return kind == null ? -1 : kind[0];
    }

    /** PeopleCanChu for the player's selection against seat 3's play. */
    private int follow(String table, String selection) {
        // Cards.table also sets maxSeat to 3, so this is the play to beat.
        Cards.table(ui, 3, table);
        ui.SetSelPokers(Cards.of(selection), Cards.of(selection).length);
        return ui.PeopleCanChu();
    }

    private byte[] played(int seat) {
        byte[] cards = new byte[ui.GetChuPokerCount(seat)];
        ui.GetChuCards(seat, cards);
        return cards;
    }

    @Test
    public void recognisesEveryType() {
        // Codes per the asserts: 100 single, 98 pair, 96 triple, 94 triple with pair, 99 straight,
        // 90 straight flush, 97 three pairs in a row, 95 two triples in a row, 92 to 87 bombs of
        // four to eight, 86 four jokers.
        assertEquals(100, type("7s"));
        assertEquals(98, type("7s 7h"));
        assertEquals(98, type("BJ BJ"));
        assertEquals(96, type("7s 7h 7c"));
        assertEquals(94, type("7s 7h 7c 4d 4s"));
        assertEquals(99, type("3s 4h 5c 6d 7s"));
        assertEquals(99, type("As 2h 3c 4d 5s"));
        assertEquals(99, type("Ts Jh Qc Kd As"));
        assertEquals(90, type("3h 4h 5h 6h 7h"));
        assertEquals(97, type("3s 3h 4c 4d 5s 5h"));
        assertEquals(97, type("As Ah 2c 2d 3s 3h"));
        assertEquals(95, type("3s 3h 3c 4d 4s 4h"));
        assertEquals(92, type("7s 7h 7c 7d"));
        assertEquals(91, type("7s 7h 7c 7d 7s"));
        assertEquals(89, type("7s 7h 7c 7d 7s 7h"));
        assertEquals(88, type("7s 7h 7c 7d 7s 7h 7c"));
        assertEquals(87, type("7s 7h 7c 7d 7s 7h 7c 7d"));
        assertEquals(86, type("SJ SJ BJ BJ"));
        // The ace counts low in A2345 and high in TJQKA, but a straight may not wrap through it:
        // QKA23 is rejected.
        assertEquals(-1, type("3s 4h"));
        assertEquals(-1, type("SJ BJ"));
        assertEquals(-1, type("Qs Kh Ac 2d 3s"));
        assertEquals(-1, type("3s 3h 4c 4d"));
        assertEquals(-1, type("7s 7h 7c 4d 5s"));
        assertEquals(-1, type("3s 3h 4c 4d 6s 6h"));
    }

    @Test
    public void bombsRankBySizeThenStraightFlushThenJokers() {
        // From weakest: four of a kind, five, straight flush, six, seven, eight, four jokers; each
        // must beat the one before (0) and lose to it reversed (-3).
        String[] ladder = {"7s 7h 7c 7d", "3s 3h 3c 3d 3s", "3h 4h 5h 6h 7h", "4s 4h 4c 4d 4s 4h",
                "4s 4h 4c 4d 4s 4h 4c", "4s 4h 4c 4d 4s 4h 4c 4d", "SJ SJ BJ BJ"};
        for (int i = 0; i + 1 < ladder.length; i++) {
            assertEquals(ladder[i + 1], 0, follow(ladder[i], ladder[i + 1]));
            assertEquals(ladder[i], -3, follow(ladder[i + 1], ladder[i]));
        }
        assertEquals(0, follow("8s 8h 8c 8d", "9s 9h 9c 9d"));
        // A bomb beats another type, where a non-bomb would get -2.
        assertEquals(0, follow("As Ah", "7s 7h 7c 7d"));
        assertEquals(0, follow("3s 4s 5s 6s 7s", "4h 5h 6h 7h 8h"));
    }

    @Test
    public void theAceStandsLowOrHighAndTheLevelRankAboveIt() {
        // A2345 and AA2233 are the lowest of their kinds, TJQKA and QQKKAA the highest.
        assertEquals(-3, follow("3s 4h 5c 6d 7s", "As 2h 3c 4d 5s"));
        assertEquals(0, follow("9s Th Jc Qd Ks", "Ts Jh Qc Kd As"));
        assertEquals(-3, follow("2s 2h 3c 3d 4s 4h", "As Ah 2c 2d 3s 3h"));
        assertEquals(0, follow("Js Jh Qc Qd Ks Kh", "Qs Qh Kc Kd As Ah"));
        // With the level rank at 5, fives rank above aces as singles and pairs and below the
        // jokers, yet keep their own place in a straight.
        ui.SetmKeyIndex(5);
        assertEquals(0, follow("As", "5h"));
        assertEquals(-3, follow("5h", "As"));
        assertEquals(0, follow("5h", "SJ"));
        assertEquals(0, follow("As Ad", "5s 5h"));
        assertEquals(-3, follow("4s 5h 6c 7d 8s", "3s 4h 5c 6d 7s"));
    }

    @Test
    public void peopleCanChuAnswers() {
        // -1 no type, -2 a type other than the table's, -3 too low, 0 legal.
        assertEquals(-1, follow("7s", "3s 4h"));
        assertEquals(-2, follow("7s", "8s 8h"));
        assertEquals(-2, follow("7s 7h 7c 7d", "As Ah"));
        assertEquals(-3, follow("8s", "7s"));
        assertEquals(0, follow("8s", "9s"));
        // An empty selection gets -5 while a play stands and -4 once none does; passing is refused
        // while leading.
        ui.SetSelPokers(new byte[0], 0);
        assertEquals(-5, ui.PeopleCanChu());
        ui.maxSeat = -1;
        assertEquals(-4, ui.PeopleCanChu());
        ui.SetSelPokers(Cards.of("3s 3h"), 2);
        assertEquals(0, ui.PeopleCanChu());
        assertFalse(ui.ChuPai2_Guo());
    }

    @Test
    public void computerSeatBeatsTheTableOrPasses() {
        Cards.hand(ui, 1, "4s 9h 9d Kc");
        Cards.table(ui, 0, "8s 8h");
        ui.turn = 1;
        // ChuPai acts for the seat on turn and moves the turn on: 11 a play, 12 a pass. Seat 1
        // takes the smallest pair above 88, the nines, not the kings.
        assertEquals(11, ui.ChuPai());
        assertArrayEquals(Cards.of("9h 9d"), played(1));
        assertEquals(1, ui.GetCurMaxIndex());

        Cards.hand(ui, 2, "3s 5s Ac");
        assertEquals(12, ui.ChuPai());
        assertTrue(ui.GetChuCheck(2));

        Cards.hand(ui, 3, "6s 6h 6c 6d Ks");
        // Seat 3 beats the nines only with its four sixes, a type-92 bomb.
        assertEquals(11, ui.ChuPai());
        assertEquals(92, ui.GetChuType(3));

        // A plain straight, not the straight flush bomb the same faces could make.
        Cards.hand(ui, 0, "3h 4h 5h 6h 7h 7c");
        Cards.table(ui, 3, "2s 3c 4d 5s 6c");
        assertTrue(ui.GetTiShi());
        int[] hint = new int[32];
        ui.GetTiShiIndex(hint);
        byte[] cards = new byte[36];
        ui.GetCards(0, cards);
        // Hint entries are hand indices, so cards[hint[4]] is the fifth card of the hinted
        // straight.
        assertEquals(Cards.of("7c")[0], cards[hint[4]]);
    }

    @Test
    public void hintsGiveTheSmallestLegalPlay() {
        Cards.hand(ui, 0, "4s 9h 9d Kc Kd");
        Cards.table(ui, 3, "8s 8h");
        assertTrue(ui.GetTiShi());
        int[] hint = new int[32];
        // Hand indices run low to high, so the nines are 1 and 2.
        assertEquals(2, ui.GetTiShiIndex(hint));
        assertArrayEquals(new int[]{1, 2}, java.util.Arrays.copyOf(hint, 2));

        Cards.hand(ui, 0, "3s 4h 5c 6d 7s 9h");
        ui.maxSeat = -1;
        // With no play standing, the hint grown from the selected 3s and 4h comes to five cards.
        assertTrue(ui.GetTiShiAsSelect(new int[]{0, 1}, 2));
        assertEquals(5, ui.GetTiShiIndex(hint));
    }

    @Test
    public void theLeadGoesToThePartnerOfASeatThatIsOut() {
        Cards.hand(ui, 0, "3h 4h");
        Cards.hand(ui, 1, "BJ");
        Cards.hand(ui, 2, "5c 6c");
        Cards.hand(ui, 3, "7d 8d");
        ui.turn = 1;
        // Seat 1 plays its only card and is out; seats 2 and 3 pass; 10 hands the turn to the
        // player, who passes; after 13 closes the round, seat 3, partner of the seat that is out,
        // leads.
        assertEquals(11, ui.ChuPai());
        assertEquals(12, ui.ChuPai());
        assertEquals(12, ui.ChuPai());
        assertEquals(10, ui.ChuPai());
        assertTrue(ui.ChuPai2_Guo());
        assertEquals(13, ui.ChuPai());
        assertEquals(11, ui.ChuPai());
        assertEquals(3, ui.GetJustOperaterIndex());
        assertTrue(ui.GetJustChuIsFirst());
    }

    @Test
    public void whenThePlayerIsOutHisPartnerLeads() {
        Cards.hand(ui, 0, "");
        Cards.hand(ui, 1, "9s");
        Cards.hand(ui, 2, "5c 6c");
        Cards.hand(ui, 3, "Ts");
        // The player is out and his ace stands; one processState call must carry the round to a
        // lead by seat 2, his partner, and clear seat 0's play.
        ui.finish[0] = 0;
        ui.finishCount = 1;
        Cards.table(ui, 0, "Ah");
        ui.turn = 0;
        ui.panel.processState();
        assertEquals(2, ui.GetCurMaxIndex());
        assertEquals(1, ui.GetChuPokerCount(2));
        assertEquals(0, ui.GetChuPokerCount(0));
    }

    @Test
    public void theHandEndsWithTheFinishingOrderAndPoints() {
        Cards.hand(ui, 0, "As");
        Cards.hand(ui, 1, "3s 4s");
        Cards.hand(ui, 3, "5s 6s");
        // Seat 2 is already out first; the player's last card makes his team first and second, so
        // the hand ends: order 2,0,1,3 and 3 points each way.
        ui.finish[0] = 2;
        ui.finishCount = 1;
        ui.SetSelPokers(Cards.of("As"), 1);
        assertEquals(2, ui.ChuPai2());
        int[] order = new int[4];
        ui.GetScore(order);
        assertArrayEquals(new int[]{2, 0, 1, 3}, order);
        assertEquals(3, ui.GetFraction(0));
        assertEquals(3, ui.GetFraction(2));
        assertEquals(-3, ui.GetFraction(1));

        // Seats 1 and 0 are out; seat 2 going out ends the hand (0) with order 1,0,2,3: seat 1's
        // team won but its partner came last, worth 1 point.
        ui.finish[0] = 1;
        ui.finish[1] = 0;
        ui.finishCount = 2;
        ui.maxSeat = -1;
        Cards.hand(ui, 0, "");
        Cards.hand(ui, 1, "");
        Cards.hand(ui, 2, "9s");
        ui.turn = 2;
        assertEquals(0, ui.ChuPai());
        ui.GetScore(order);
        assertArrayEquals(new int[]{1, 0, 2, 3}, order);
        assertEquals(1, ui.GetFraction(3));
        assertEquals(-1, ui.GetFraction(0));
    }

    @Test
    public void levelsRiseAndAWinAtAEndsTheMatch() {
        ui.finish = new int[]{0, 1, 2, 3};
        ui.winTeam = 0;
        ui.rise = 2;
        // Team 0 winning with rise 2 brings mThisIndex to 4, which becomes the rank of the hand.
        ui.ManageSet();
        ui.SetState(10);
        ui.panel.processState();
        assertEquals(4, ui.mThisIndex());
        assertEquals(4, ui.mKeyIndex());
        assertEquals(15, ui.GetState());

        ui.winTeam = 1;
        ui.rise = 3;
        // Team 1 with rise 3 brings mParterIndex to 5, the new rank shown in keyPlayText.
        ui.ManageSet();
        ui.SetState(10);
        ui.panel.processState();
        assertEquals(5, ui.mParterIndex());
        assertEquals(5, ui.mKeyIndex());
        assertEquals("本轮打：5", ui.panel.keyPlayText);

        // At ourLevel 14 with winFlag set, the player's team winning the hand ends the match;
        // ManageSet then resets both levels to 2.
        ui.ourLevel = 14;
        ui.winFlag = 1;
        ui.setWinFlag();
        ui.Clear();
        Cards.hand(ui, 0, "3s");
        Cards.hand(ui, 1, "4s");
        Cards.hand(ui, 3, "5s");
        ui.finish[0] = 2;
        ui.finishCount = 1;
        ui.SetSelPokers(Cards.of("3s"), 1);
        assertEquals(2, ui.ChuPai2());
        assertTrue(ui.panel.gameOver);
        ui.ManageSet();
        assertFalse(ui.panel.gameOver);
        assertEquals(2, ui.mThisIndex());
        assertEquals(2, ui.mParterIndex());
        ui.PutCard();
        assertEquals(255, ui.GetmpkResult());
    }
}
