package com.lemon.play.guandan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.store.ScoreManager;

/**
 * The game's Activity and its rules engine. Seat 0 is the player at the bottom, 1 the right seat,
 * 2 the partner at the top and 3 the left seat; play goes 0, 1, 2, 3. Seats 0 and 2 play against
 * 1 and 3.
 *
 * A card byte holds the suit (0 spades, 1 hearts, 2 clubs, 3 diamonds) above the face (2 to 14,
 * 14 the ace) in the low five bits; the small and big joker are faces 16 and 17 with suit 0.
 */
public class MainUI extends Activity {
    public static MainUI instance;
    public static boolean gameStarted = false;
    public static boolean configChanged = false;
    /** Icon numbers 1 to 8 of the three computer seats. */
    public static int rightPlayerRank = 1;
    public static int topPlayerRank = 2;
    public static int leftPlayerRank = 3;

    public PanelView panel;
    public View startMenu;
    public View startButton;
    public int screenWidth;
    public Handler delayHandler;
    public ScoreManager scoreManager;
    public Song song;
    /** 1 tribute, 2 return tribute, 3 tribute refused. */
    public int tributeType;
    /** The images of the one or two cards moving between seats. */
    public Bitmap[] cardBitmaps = new Bitmap[2];

    TextView effectText;
    ImageView[] moveCards = new ImageView[2];
    Point[] moveFrom = new Point[2];
    Point[] moveTo = new Point[2];

    Runnable hideEffect = new Runnable() {
        public void run() {
            effectText.setVisibility(View.GONE);
        }
    };
    public Runnable bombEffect = effect("炸弹");
    public Runnable chuType90Effect = effect("同花顺");
    public Runnable chuType95Effect = effect("钢板");
    public Runnable chuType99Effect = effect("顺子");
    public Runnable cannotPlayEffect = effect("不能出牌");
    public Runnable tributeEffect = new Runnable() {
        public void run() {
            showWord(tributeType == 1 ? "进贡" : tributeType == 2 ? "还贡" : "抗贡");
        }
    };
    public Runnable twoCardAnimRunnable = new Runnable() {
        public void run() {
            moveCards(2);
        }
    };
    public Runnable oneCardAnimRunnable = new Runnable() {
        public void run() {
            moveCards(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        song = new Song(this);
        delayHandler = new Handler();
        scoreManager = new ScoreManager(this);
        scoreManager.totalScore = scoreManager.getScore();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        WholeInit();
        setContentView(R.layout.main);
        panel = (PanelView) findViewById(R.id.panel);
        startMenu = findViewById(R.id.start_menu);
        startButton = findViewById(R.id.start_button);
        effectText = (TextView) findViewById(R.id.effect_text);
        moveCards[0] = (ImageView) findViewById(R.id.move_card_1);
        moveCards[1] = (ImageView) findViewById(R.id.move_card_2);
    }

    private Runnable effect(final String word) {
        return new Runnable() {
            public void run() {
                showWord(word);
            }
        };
    }

    private void showWord(String word) {
        effectText.setText(word);
        effectText.setVisibility(View.VISIBLE);
        delayHandler.removeCallbacks(hideEffect);
        delayHandler.postDelayed(hideEffect, 1000);
    }

    /** Shows how far the card-set loader has come. */
    public void updateProgress() {
        showWord("加载中 " + panel.cardTable.loadStep);
    }

    public void resetCoords() {
        for (int i = 0; i < 2; i++) {
            moveFrom[i] = null;
            moveTo[i] = null;
        }
    }

    private Point seatPoint(int seat) {
        CardTableView table = panel.cardTable;
        if (seat == 0)
            return new Point((int) table.lastTouchX, (int) table.lastTouchY);
        return new Point(table.playCardPoints[seat]);
    }

    public void setMoveAnimCoords(int fromSeat, int toSeat) {
        moveFrom[0] = seatPoint(fromSeat);
        moveTo[0] = seatPoint(toSeat);
    }

    public void setMoveAnimCoordsAlt(int fromSeat, int toSeat) {
        moveFrom[1] = seatPoint(fromSeat);
        moveTo[1] = seatPoint(toSeat);
    }

    /** Moves count card images from their giving seat to their receiving seat, then play goes on. */
    private void moveCards(int count) {
        final Runnable done = new Runnable() {
            public void run() {
                moveCards[0].setVisibility(View.GONE);
                moveCards[1].setVisibility(View.GONE);
                panel.invalidate();
                panel.scheduleAutoPlay(0);
            }
        };
        boolean moving = false;
        for (int i = 0; i < count; i++) {
            int slot = (count == 1 && moveFrom[0] == null) ? 1 : i;
            if (moveFrom[slot] == null)
                continue;
            ImageView view = moveCards[i];
            view.setImageBitmap(cardBitmaps[i]);
            view.setX(moveFrom[slot].x);
            view.setY(moveFrom[slot].y);
            view.setVisibility(View.VISIBLE);
            ViewPropertyAnimator move = view.animate().x(moveTo[slot].x).y(moveTo[slot].y).setDuration(800);
            if (!moving)
                move.withEndAction(done);
            moving = true;
        }
        if (!moving)
            delayHandler.post(done);
    }

    /** After a refused tribute the table shows the jokers for ms, then play starts. */
    public void scheduleStartAnim(int ms) {
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                panel.noExchange = false;
                SetMExchange();
                panel.invalidate();
                panel.scheduleAutoPlay(0);
            }
        }, ms);
    }

    /**
     * Stand-in for turning the hidden .dmt assets back into image bytes: the assets shipped here are
     * plain image files, so the bytes are left as they are.
     */
    public void GetPaiBytes(byte[] buffer, int len) {
    }

    // ------------------------------------------------------------------ rules engine

    int state = 10;
    byte[][] hands = new byte[4][36];
    int[] counts = new int[4];
    byte[][] chu = new byte[4][25];
    int[] chuCounts = new int[4];
    int[] chuType = new int[4];
    int[] chuOrder = new int[4];
    int[] chuNum = new int[4];
    boolean[] passed = new boolean[4];
    int turn = 0;
    /** The seat whose play stands, -1 when the next play leads a new round. */
    int maxSeat = -1;
    int justOperator = -1;
    boolean justFirst = false;
    boolean waiting = false;
    int[] finish = new int[4];
    int finishCount = 0;
    /** Finishing order of the hand before, for the tribute; null on a match's first hand. */
    int[] lastFinish = null;
    int ourLevel = 2;
    int theirLevel = 2;
    int keyLevel = 2;
    int winFlag = 1;
    /** The team whose level this hand is played at. */
    int keyTeam = 0;
    int winTeam = 0;
    int rise = 0;
    int mpkResult = 255;
    long seed;
    int[] form = {255, 255};
    int[] to = {255, 255};
    byte[] pokers = new byte[4];
    int leader = 0;
    byte[] selected = new byte[35];
    int selectedCount = 0;
    int[] hint = new int[32];
    int hintCount = 0;

    public int GetState() {
        return state;
    }

    public void SetState(int s) {
        state = s;
    }

    public boolean IsWaiting() {
        return waiting;
    }

    public void SetIsWaiting(boolean w) {
        waiting = w;
    }

    public int GetJustOperaterIndex() {
        return justOperator;
    }

    public void SetJustOperaterIndex(int seat) {
        justOperator = seat;
    }

    public int GetWantChutIndex() {
        return turn;
    }

    public int GetCurMaxIndex() {
        return maxSeat;
    }

    public boolean GetJustChuIsFirst() {
        return justFirst;
    }

    public int mThisIndex() {
        return ourLevel;
    }

    public int mParterIndex() {
        return theirLevel;
    }

    public int mKeyIndex() {
        return keyLevel;
    }

    public void SetmKeyIndex(int level) {
        keyLevel = level;
    }

    public int mWinFlag() {
        return winFlag;
    }

    /** Fixes the team whose level this hand is played at, by the last hand's winner. */
    public void setWinFlag() {
        keyTeam = winFlag == 1 ? 0 : 1;
    }

    public long getDealSeed() {
        return seed;
    }

    public int GetmpkResult() {
        return mpkResult;
    }

    /** A new match: both teams at 2, no tribute before its first hand. */
    public void WholeInit() {
        ourLevel = 2;
        theirLevel = 2;
        keyLevel = 2;
        winFlag = 1;
        keyTeam = 0;
        lastFinish = null;
        if (panel != null)
            panel.gameOver = false;
        InitData();
    }

    public void InitData() {
        Clear();
        state = 10;
        waiting = false;
    }

    /** Empties the table before a deal. */
    public void Clear() {
        for (int s = 0; s < 4; s++) {
            counts[s] = 0;
            Arrays.fill(hands[s], (byte) 0);
            pokers[s] = 0;
        }
        newRound();
        finishCount = 0;
        form[0] = form[1] = to[0] = to[1] = 255;
        justOperator = -1;
        justFirst = false;
        selectedCount = 0;
        hintCount = 0;
    }

    /** Two shuffled decks, 27 cards a seat. The first hand of a match starts play at once. */
    public void PutCard() {
        seed = new Random().nextLong();
        Random random = new Random(seed);
        byte[] deck = new byte[108];
        int n = 0;
        for (int d = 0; d < 2; d++) {
            for (int suit = 0; suit < 4; suit++)
                for (int face = 2; face <= 14; face++)
                    deck[n++] = (byte) ((suit << 5) | face);
            deck[n++] = 16;
            deck[n++] = 17;
        }
        for (int i = deck.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        for (int s = 0; s < 4; s++) {
            System.arraycopy(deck, s * 27, hands[s], 0, 27);
            counts[s] = 27;
            sortHand(s);
        }
        newRound();
        finishCount = 0;
        justOperator = -1;
        if (lastFinish == null) {
            mpkResult = 255;
            leader = 0;
            SetMExchange();
        } else {
            mpkResult = 0;
        }
    }

    public int GetCards(int seat, byte[] out) {
        Arrays.fill(out, (byte) 0);
        System.arraycopy(hands[seat], 0, out, 0, counts[seat]);
        return counts[seat];
    }

    public int GetCardCount(int seat) {
        return counts[seat];
    }

    /** Index into the card images: 2 to K in blocks of four suits, then the aces, then the jokers. */
    public int GetImgIndex(byte card) {
        int face = face(card);
        int suit = (card >> 5) & 3;
        if (card <= 0)
            return -1;
        if (face >= 2 && face <= 13)
            return (face - 2) * 4 + suit;
        if (face == 14)
            return 48 + suit;
        if (face == 16 && suit == 0)
            return 52;
        if (face == 17 && suit == 0)
            return 53;
        return -1;
    }

    public int GetChuType(int seat) {
        return chuType[seat];
    }

    public int GetLastMaxPokerOrder(int seat) {
        return chuOrder[seat];
    }

    public int GetLastMaxPokerNum(int seat) {
        return chuNum[seat];
    }

    public int GetChuPokerCount(int seat) {
        return chuCounts[seat];
    }

    public int GetChuCards(int seat, byte[] out) {
        System.arraycopy(chu[seat], 0, out, 0, chuCounts[seat]);
        return chuCounts[seat];
    }

    public boolean GetChuCheck(int seat) {
        return passed[seat];
    }

    /** The player is out and his play stood: the round's plays are taken off the table. */
    public void Mpokerlistclean() {
        newRound();
    }

    /** ...and his partner leads. */
    public void SetSysvalue() {
        turn = 2;
        maxSeat = -1;
    }

    /**
     * One step of play for the seat whose turn it is: 10 the player must act, 11 a seat played, 12
     * a seat passed, 13 nothing to show; when the hand is over, the winners' rise less one (0 to 2).
     */
    public int ChuPai() {
        int seat = turn;
        if (seat == maxSeat) {
            // Everyone else passed: the round is over and this seat leads, or its partner if it is out.
            if (counts[seat] == 0) {
                if (seat == 0)
                    return 10;
                newRound();
                turn = (seat + 2) % 4;
                return 13;
            }
            newRound();
        }
        if (counts[seat] == 0) {
            turn = (seat + 1) % 4;
            return 13;
        }
        if (seat == 0)
            return 10;
        int[] play = maxSeat == -1 ? leadPlay(seat) : beatPlay(seat);
        if (play == null) {
            pass(seat);
            return 12;
        }
        return playCards(seat, play);
    }

    public void SetSelPokers(byte[] cards, int n) {
        System.arraycopy(cards, 0, selected, 0, n);
        selectedCount = n;
    }

    /**
     * 0 the selection may be played, -1 it is no combination, -2 not the type on the table, -3 it
     * does not beat the table, -4 nothing chosen while leading, -5 nothing chosen while following.
     */
    public int PeopleCanChu() {
        if (selectedCount == 0)
            return maxSeat == -1 ? -4 : -5;
        int[] kind = analyze(selected, selectedCount);
        if (kind == null)
            return -1;
        if (maxSeat == -1)
            return 0;
        int[] table = standing();
        if (beats(kind, table))
            return 0;
        if (bombRank(kind[0]) == 0 && kind[0] != table[0])
            return -2;
        return -3;
    }

    /** Plays the player's selection: 11, or the winners' rise less one when the hand ends. */
    public int ChuPai2() {
        int[] positions = new int[selectedCount];
        boolean[] used = new boolean[counts[0]];
        for (int i = 0; i < selectedCount; i++) {
            for (int p = 0; p < counts[0]; p++) {
                if (!used[p] && hands[0][p] == selected[i]) {
                    used[p] = true;
                    positions[i] = p;
                    break;
                }
            }
        }
        return playCards(0, positions);
    }

    /** The player passes; false when he leads and may not pass. */
    public boolean ChuPai2_Guo() {
        if (maxSeat == -1 || maxSeat == 0)
            return false;
        pass(0);
        return true;
    }

    public boolean GetTiShi() {
        int[] play = maxSeat == -1 ? leadPlay(0) : beatPlay(0);
        return setHint(play);
    }

    public int GetTiShiIndex(int[] out) {
        System.arraycopy(hint, 0, out, 0, hintCount);
        return hintCount;
    }

    /** Looks for a legal play that holds the chosen hand positions. */
    public boolean GetTiShiAsSelect(int[] chosen, int n) {
        for (int[] play : candidates(0)) {
            int[] fitted = fit(play, chosen, n);
            if (fitted == null)
                continue;
            int[] kind = analyze(cardsAt(0, fitted), fitted.length);
            if (kind != null && (maxSeat == -1 || maxSeat == 0
                    || beats(kind, standing())))
                return setHint(fitted);
        }
        return false;
    }

    /** The finishing order of the hand, seats of the first to the last. */
    public void GetScore(int[] order) {
        System.arraycopy(finish, 0, order, 0, 4);
    }

    /** A seat's points for the hand: the levels its team rose, or lost as many. */
    public int GetFraction(int seat) {
        return seat % 2 == winTeam ? rise : -rise;
    }

    /** Applies the hand's result to the levels; after a match's last hand a new match starts. */
    public void ManageSet() {
        if (panel.gameOver) {
            WholeInit();
            return;
        }
        if (winTeam == 0)
            ourLevel = Math.min(14, ourLevel + rise);
        else
            theirLevel = Math.min(14, theirLevel + rise);
        winFlag = winTeam == 0 ? 1 : 0;
        lastFinish = finish.clone();
    }

    // ------------------------------------------------------------------ tribute

    public void GetForm(int[] out) {
        out[0] = form[0];
        out[1] = form[1];
    }

    public void GetTo(int[] out) {
        out[0] = to[0];
        out[1] = to[1];
    }

    public void GetPoker(byte[] out) {
        System.arraycopy(pokers, 0, out, 0, 4);
    }

    /** Big jokers in a seat's hand. */
    public int FindPokerNum(int seat) {
        int n = 0;
        for (int i = 0; i < counts[seat]; i++)
            if (hands[seat][i] == 17)
                n++;
        return n;
    }

    /**
     * The last finisher gives his highest card to the first; when the last two are one team both
     * give, the higher card to the first finisher. Givers holding both big jokers refuse.
     */
    public void JINgong(int a, int b, byte[] out) {
        int first = lastFinish[0];
        int second = lastFinish[1];
        int third = lastFinish[2];
        int last = lastFinish[3];
        boolean both = third % 2 == last % 2;
        form[0] = form[1] = to[0] = to[1] = 255;
        int jokers = FindPokerNum(last) + (both ? FindPokerNum(third) : 0);
        if (jokers >= 2) {
            leader = first;
            return;
        }
        if (both) {
            int high = order(highest(last)) > order(highest(third)) ? last : third;
            int low = high == last ? third : last;
            give(high, first, highest(high));
            give(low, second, highest(low));
            form[1] = low;
            to[1] = second;
            form[0] = high;
        } else {
            give(last, first, highest(last));
            form[0] = last;
        }
        to[0] = first;
        leader = form[0];
        GetPoker(out);
        state = 16;
    }

    /** The computer receivers each return a card below 10 to the seat that paid them. */
    public void HUI() {
        for (int i = 0; i < 2; i++)
            if (to[i] != 255 && to[i] != 0)
                give(to[i], form[i], returnCard(to[i]));
    }

    /** The player's return card: 0 ok, -4 none, -3 more than one, -2 not below 10, -1 otherwise. */
    public int SelectCanChu() {
        if (selectedCount == 0)
            return -4;
        if (selectedCount > 1)
            return -3;
        if (to[0] != 0 && to[1] != 0)
            return -1;
        int face = face(selected[0]);
        if (face >= 10)
            return -2;
        for (int i = 0; i < counts[0]; i++)
            if (hands[0][i] == selected[0])
                return 0;
        return -1;
    }

    /** The player returns his card, and a computer partner that also received returns one. */
    public void HUIgong(int a, int b, byte[] cards) {
        for (int i = 0; i < 2; i++)
            if (to[i] == 0)
                give(0, form[i], cards[0]);
        HUI();
    }

    /** The exchange is over: play starts with the seat that paid the higher card leading. */
    public void SetMExchange() {
        newRound();
        turn = leader;
        waiting = false;
        justOperator = -1;
        state = 18;
    }

    // ------------------------------------------------------------------ helpers

    private static int face(byte card) {
        return card & 31;
    }

    /** Strength of a card: 2 to 14, the level rank 15, the jokers 16 and 17. */
    private int order(byte card) {
        return orderOf(face(card));
    }

    private void sortHand(int seat) {
        byte[] h = hands[seat];
        for (int i = 1; i < counts[seat]; i++) {
            byte c = h[i];
            int j = i - 1;
            while (j >= 0 && (order(h[j]) > order(c) || order(h[j]) == order(c) && h[j] > c)) {
                h[j + 1] = h[j];
                j--;
            }
            h[j + 1] = c;
        }
    }

    private byte highest(int seat) {
        return hands[seat][counts[seat] - 1];
    }

    private byte returnCard(int seat) {
        for (int i = 0; i < counts[seat]; i++)
            if (face(hands[seat][i]) < 10)
                return hands[seat][i];
        return hands[seat][0];
    }

    private void removeCard(int seat, byte card) {
        byte[] h = hands[seat];
        for (int i = 0; i < counts[seat]; i++) {
            if (h[i] == card) {
                System.arraycopy(h, i + 1, h, i, counts[seat] - i - 1);
                h[--counts[seat]] = 0;
                return;
            }
        }
    }

    /** Moves one card between seats and records it as what both gave or received. */
    private void give(int fromSeat, int toSeat, byte card) {
        removeCard(fromSeat, card);
        hands[toSeat][counts[toSeat]++] = card;
        sortHand(toSeat);
        pokers[fromSeat] = card;
        pokers[toSeat] = card;
    }

    private void newRound() {
        for (int s = 0; s < 4; s++) {
            chuCounts[s] = 0;
            chuType[s] = 0;
            passed[s] = false;
        }
        maxSeat = -1;
    }

    private void pass(int seat) {
        chuCounts[seat] = 0;
        chuType[seat] = 0;
        passed[seat] = true;
        justOperator = seat;
        turn = (seat + 1) % 4;
    }

    private byte[] cardsAt(int seat, int[] positions) {
        byte[] cards = new byte[positions.length];
        for (int i = 0; i < positions.length; i++)
            cards[i] = hands[seat][positions[i]];
        return cards;
    }

    private int playCards(int seat, int[] positions) {
        byte[] cards = cardsAt(seat, positions);
        int[] kind = analyze(cards, cards.length);
        System.arraycopy(cards, 0, chu[seat], 0, cards.length);
        chuCounts[seat] = cards.length;
        chuType[seat] = kind[0];
        chuOrder[seat] = kind[1];
        chuNum[seat] = kind[2];
        passed[seat] = false;
        for (byte card : cards)
            removeCard(seat, card);
        justFirst = maxSeat == -1;
        maxSeat = seat;
        justOperator = seat;
        turn = (seat + 1) % 4;
        if (counts[seat] > 0)
            return 11;
        finish[finishCount++] = seat;
        int partner = (finish[0] + 2) % 4;
        if (counts[partner] > 0 && finishCount < 3)
            return 11;
        // The hand is over: those still holding cards finish last, in turn order.
        for (int s = seat + 1; s < seat + 4; s++)
            if (counts[s % 4] > 0)
                finish[finishCount++] = s % 4;
        int place = 1;
        while (finish[place] != partner)
            place++;
        rise = 4 - place;
        winTeam = finish[0] % 2;
        int level = winTeam == 0 ? ourLevel : theirLevel;
        if (level == 14 && keyTeam == winTeam)
            panel.gameOver = true;
        return rise - 1;
    }

    private boolean setHint(int[] play) {
        if (play == null)
            return false;
        hintCount = play.length;
        System.arraycopy(play, 0, hint, 0, play.length);
        return true;
    }

    /** Puts the chosen positions in place of cards of the same face in the play. */
    private int[] fit(int[] play, int[] chosen, int n) {
        int[] fitted = play.clone();
        boolean[] taken = new boolean[play.length];
        for (int i = 0; i < n; i++) {
            int face = face(hands[0][chosen[i]]);
            int slot = -1;
            for (int k = 0; k < play.length && slot < 0; k++)
                if (!taken[k] && face(hands[0][play[k]]) == face)
                    slot = k;
            if (slot < 0)
                return null;
            taken[slot] = true;
            fitted[slot] = chosen[i];
        }
        for (int k = 0; k < play.length; k++)
            for (int i = 0; i < n; i++)
                if (!taken[k] && fitted[k] == chosen[i])
                    return null;
        return fitted;
    }

    /** Leading: all cards of the lowest rank that is no bomb, or else the smallest bomb. */
    private int[] leadPlay(int seat) {
        List<Integer>[] byFace = byFace(seat);
        int best = -1;
        for (int face = 2; face <= 17; face++) {
            int n = byFace[face].size();
            if (n > 0 && n < 4 && (best < 0 || orderOf(face) < orderOf(best)))
                best = face;
        }
        if (best < 0)
            return beatPlay(seat, new int[]{0, 0});
        int[] play = new int[byFace[best].size()];
        for (int i = 0; i < play.length; i++)
            play[i] = byFace[best].get(i);
        return play;
    }

    private int[] beatPlay(int seat) {
        return beatPlay(seat, standing());
    }

    /** The type and height of the play that stands on the table. */
    private int[] standing() {
        return new int[]{chuType[maxSeat], chuOrder[maxSeat]};
    }

    /** The smallest play that beats the table: its own type first, then the smallest bomb. */
    private int[] beatPlay(int seat, int[] table) {
        int[] best = null;
        int[] bestKind = null;
        for (int[] play : candidates(seat)) {
            int[] kind = analyze(cardsAt(seat, play), play.length);
            if (kind == null || (table[0] != 0 && !beats(kind, table)))
                continue;
            if (table[0] == 0 && bombRank(kind[0]) == 0)
                continue;
            if (best == null || smaller(kind, bestKind)) {
                best = play;
                bestKind = kind;
            }
        }
        return best;
    }

    private boolean smaller(int[] a, int[] b) {
        if (bombRank(a[0]) != bombRank(b[0]))
            return bombRank(a[0]) < bombRank(b[0]);
        return a[1] < b[1];
    }

    private int orderOf(int face) {
        return face < 16 && face == keyLevel ? 15 : face;
    }

    @SuppressWarnings("unchecked")
    private List<Integer>[] byFace(int seat) {
        List<Integer>[] byFace = new List[18];
        for (int f = 0; f < 18; f++)
            byFace[f] = new ArrayList<>();
        for (int i = 0; i < counts[seat]; i++)
            byFace[face(hands[seat][i])].add(i);
        return byFace;
    }

    /** One play of each kind and height the seat can make, as hand positions. */
    private List<int[]> candidates(int seat) {
        List<Integer>[] byFace = byFace(seat);
        List<int[]> plays = new ArrayList<>();
        for (int face = 2; face <= 17; face++) {
            List<Integer> cards = byFace[face];
            for (int n = 1; n <= cards.size() && n <= 8; n++) {
                if (face >= 16 && n > 2)
                    break;
                plays.add(first(cards, n));
            }
        }
        if (byFace[16].size() == 2 && byFace[17].size() == 2)
            plays.add(new int[]{byFace[16].get(0), byFace[16].get(1), byFace[17].get(0), byFace[17].get(1)});
        // Triples with the lowest pair of another rank.
        for (int face = 2; face <= 14; face++) {
            if (byFace[face].size() < 3)
                continue;
            int pair = -1;
            for (int other = 2; other <= 17; other++)
                if (other != face && byFace[other].size() >= 2 && (pair < 0 || orderOf(other) < orderOf(pair)))
                    pair = other;
            if (pair > 0)
                plays.add(join(first(byFace[face], 3), first(byFace[pair], 2)));
        }
        // Straights, three pairs and two triples in a row; the ace stands low or high.
        int[][] shapes = {{5, 1}, {3, 2}, {2, 3}};
        for (int[] shape : shapes) {
            for (int top = shape[0]; top <= 14; top++) {
                int[] play = new int[0];
                for (int v = top - shape[0] + 1; v <= top && play != null; v++) {
                    List<Integer> cards = byFace[v == 1 ? 14 : v];
                    play = cards.size() >= shape[1] ? join(play, first(cards, shape[1])) : null;
                }
                if (play != null)
                    plays.add(shape[1] == 1 ? plain(seat, play, byFace) : play);
            }
        }
        // Straight flushes.
        for (int suit = 0; suit < 4; suit++) {
            for (int top = 5; top <= 14; top++) {
                int[] play = new int[5];
                int n = 0;
                for (int v = top - 4; v <= top; v++) {
                    byte card = (byte) ((suit << 5) | (v == 1 ? 14 : v));
                    for (int i = 0; i < counts[seat] && n < 5; i++)
                        if (hands[seat][i] == card) {
                            play[n++] = i;
                            break;
                        }
                }
                if (n == 5)
                    plays.add(play);
            }
        }
        return plays;
    }

    /** A straight that is no straight flush, where the hand allows it. */
    private int[] plain(int seat, int[] play, List<Integer>[] byFace) {
        byte[] h = hands[seat];
        int suit = (h[play[0]] >> 5) & 3;
        for (int p : play)
            if (((h[p] >> 5) & 3) != suit)
                return play;
        for (int k = 0; k < play.length; k++)
            for (int p : byFace[face(h[play[k]])])
                if (((h[p] >> 5) & 3) != suit) {
                    play[k] = p;
                    return play;
                }
        return play;
    }

    private static int[] first(List<Integer> cards, int n) {
        int[] play = new int[n];
        for (int i = 0; i < n; i++)
            play[i] = cards.get(i);
        return play;
    }

    private static int[] join(int[] a, int[] b) {
        int[] c = new int[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** 0 for no bomb, else the bomb's place: 4 cards, 5, straight flush, 6, 7, 8, four jokers. */
    private static int bombRank(int type) {
        switch (type) {
            case 92:
            case 93:
                return 1;
            case 91:
                return 2;
            case 90:
                return 3;
            case 89:
                return 4;
            case 88:
                return 5;
            case 87:
                return 6;
            case 86:
                return 7;
            default:
                return 0;
        }
    }

    private static boolean beats(int[] play, int[] table) {
        int mine = bombRank(play[0]);
        int theirs = bombRank(table[0]);
        if (mine != theirs)
            return mine > theirs;
        return play[0] == table[0] && play[1] > table[1];
    }

    /**
     * The kind of a set of cards: {type, height, face of the deciding card}, or null when it is no
     * combination. Rows (straights, pairs and triples in a row) are measured by their top face.
     */
    int[] analyze(byte[] cards, int n) {
        int[] per = new int[18];
        int suits = 0;
        for (int i = 0; i < n; i++) {
            per[face(cards[i])]++;
            suits |= 1 << ((cards[i] >> 5) & 3);
        }
        if (n == 4 && per[16] == 2 && per[17] == 2)
            return new int[]{86, 17, 17};
        int most = 0;
        int distinct = 0;
        for (int f = 2; f < 18; f++) {
            if (per[f] > 0)
                distinct++;
            if (per[f] > per[most])
                most = f;
        }
        if (n == 0)
            return null;
        if (distinct == 1) {
            int[] types = {0, 100, 98, 96, 92, 91, 89, 88, 87};
            if (most >= 16 && n > 2)
                return null;
            return new int[]{types[n], orderOf(most), most};
        }
        if (n == 5 && distinct == 2 && per[most] == 3 && most < 16)
            return new int[]{94, orderOf(most), most};
        int length;
        int width;
        if (n == 5) {
            length = 5;
            width = 1;
        } else if (n == 6 && per[most] == 2) {
            length = 3;
            width = 2;
        } else if (n == 6 && per[most] == 3) {
            length = 2;
            width = 3;
        } else {
            return null;
        }
        int top = rowTop(per, length, width);
        if (top < 0)
            return null;
        if (n == 5)
            return new int[]{Integer.bitCount(suits) == 1 ? 90 : 99, top, top};
        return new int[]{per[most] == 2 ? 97 : 95, top, top};
    }

    /** The top face of length faces in a row, each held width times, the ace low or high; else -1. */
    private static int rowTop(int[] per, int length, int width) {
        if (per[16] > 0 || per[17] > 0)
            return -1;
        for (int top = length; top <= 14; top++) {
            boolean row = true;
            int held = 0;
            for (int v = top - length + 1; v <= top; v++) {
                int count = per[v == 1 ? 14 : v];
                row &= count == width;
                held += count;
            }
            if (row && held == length * width)
                return top;
        }
        return -1;
    }
}
