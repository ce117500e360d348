/*
 * Draws and runs the card table for the player at seat 0: layout works out positions and sizes
 * from the view bounds, a loader picked by card style fills and scales the bitmaps, and onDraw
 * paints the hand, the other seats' plays, card counts and buttons for the current engine state.
 * Game facts come from MainUI.instance calls, and this class keeps only geometry, bitmaps,
 * selected hand positions and flags that carry between calls. layout must run before loadCardSet,
 * because the loaders scale to cardWidth, smallCardWidth and buttonSize. onDraw paints no table
 * until loadStep reaches 10. onTouchDown marks a pressed button and starts a drag, onTouchUp
 * applies the drag and acts on the button, and reportChu turns play types into voice and effect
 * calls.
 */
package com.lemon.play.guandan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.store.DebugLog;
import app.store.ScoreManager;

public class CardTableView {
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";
    /**
     * Set only in reportChu for type 96, from GetLastMaxPokerNum of the seat that just played.
     * Below 15 it replaces lastMaxOrder before the triple sound is chosen.
     */
    public int lastMaxNum;
    public int width;
    public int height;
    /**
     * Scaled in the loaders to smallCardWidth by smallCardHeight. It shows each opponent's
     * remaining hand and the face-down cards in state 15.
     */
    Bitmap cardBackBitmap;
    Bitmap chuBitmap;
    Bitmap chuPressedBitmap;
    public Bitmap logoBitmap;
    Bitmap playBackground;
    Bitmap passSignBitmap;
    Bitmap passBitmap;
    Bitmap passPressedBitmap;
    Bitmap tipBitmap;
    Bitmap returnTributeBitmap;
    /**
     * getRankIcon returns rankIcon1 to rankIcon8 for orders 1 to 8. Each is scaled to the small
     * card size and drawn next to a seat's card count or in place of a finished hand.
     */
    Bitmap rankIcon1;
    Bitmap rankIcon2;
    Bitmap rankIcon3;
    Bitmap rankIcon4;
    Bitmap rankIcon5;
    Bitmap rankIcon6;
    Bitmap rankIcon7;
    Bitmap rankIcon8;
    /**
     * topRow fields describe the upper hand row, which starts at handCards index 0. The bottomRow
     * fields describe the lower row, which starts at index topRowCount. drawPlayerArea recomputes
     * the gaps and offsets on every frame.
     */
    int topRowOffset;
    int topRowY;
    int topRowGap;
    int bottomRowOffset;
    int bottomRowY;
    int bottomRowGap;
    /**
     * computeCardSplit keeps topRowCount + bottomRowCount equal to the card count of seat 0.
     * topRowCount stays 0 while the hand has fewer than 16 cards.
     */
    int topRowCount;
    int bottomRowCount;
    /**
     * Number of pixels a selected hand card is lifted in drawCardRow and in the hover overlay;
     * layout sets it to 35.
     */
    int selectedOffsetY;
    int selectedCount;
    public int midRowY;
    public int leftX;
    public int rightX;
    public int bottomY;
    public int cardWidth;
    public int cardHeight;
    public int smallCardHeight;
    public int smallCardWidth;
    /**
     * reportChu writes this on every call. Both runnables read it later to choose between the self
     * and the other voice set.
     */
    public boolean isSelfChu;
    /**
     * reportChu fills this for type 96. pokerRefreshRunnable maps 14 to 1 and 15 to 2 before it
     * plays the triple sound.
     */
    public int lastMaxOrder;
    final int baseMargin;
    /**
     * Seat whose hand is read into handCards and drawn face up; it is fixed at 0.
     */
    final byte defaultSeat;
    final int cardBoxWidth;
    final int cardBoxHeight;
    public int layoutMode;
    /**
     * -1 means no button is held. 7 marks the press on the chu button position and 6 the press on
     * the pass position. onTouchDown sets it, the state 18 drawing reads it, and onTouchUp clears
     * it.
     */
    int pressedButton;
    /**
     * Reused bounds buffers for the three stacked text lines in drawSideSeat. Each line's measured
     * height places the next line below it.
     */
    Rect nameTextRect;
    Rect valueTextRect;
    Rect extraTextRect;
    /**
     * Seat order for drawing played cards in state 18. It is rebuilt on every frame as 2, 1, 3, 0.
     */
    List<Integer> drawOrder;
    /**
     * Counts loader progress; each loader sets it to 0 first and calls MainUI.updateProgress after
     * each step. onDraw waits until it reaches 10. The default and simple sets end at 11 and the
     * standard set at 12.
     */
    int loadStep;
    int loadThreshold;
    /**
     * Created without a Looper argument, so it posts to the thread that built this object. It is
     * used only for the 10 ms delay before the type 96 triple sound.
     */
    Handler handler;
    Runnable showRunnable;
    Runnable pokerRefreshRunnable;
    /**
     * Kept between reportChu calls. Bomb types 86 to 88 set it before they test it, types 89 and
     * 91 to 93 read the previous value, and types 94 to 100 clear it.
     */
    public boolean chuPending;
    /**
     * drawSeatScore records the top seat's card back position here, and drawSideSeat does the same
     * for seat 3 in sideIconX and sideIconY.
     */
    public int chuIconX;
    public int chuIconY;
    public int sideIconX;
    public int sideIconY;
    public Paint selectPaint;
    public float lastTouchX;
    public float lastTouchY;
    public Paint paint;
    public Paint textPaint;
    public Paint countPaint;
    public Paint labelPaint;
    public Paint finishPaint;
    /**
     * Seat 0 hand as engine bytes, refilled by GetCards on every refreshHand. Positions in
     * selectedIndices and in the panel's drag set index into this array.
     */
    byte[] handCards;
    int[] chuPokersNum;
    byte[] chuPokersNum1;
    /**
     * Single 25-byte buffer shared by all seats. drawChuCards refills it from GetChuCards before
     * each seat's row, so each row is drawn from its own fresh copy.
     */
    byte[] chuCardBuffer;
    /**
     * 54 slots indexed by GetImgIndex: four images for each number from 2 to 13, then the four
     * number-1 images, then j1 and j2 at 52 and 53. Because index / 4 groups the four images of
     * one number, computeCardSplit compares groups that way.
     */
    Bitmap[] cards;
    public Point[] playCardPoints;
    /** 中间出牌的位置 */
    public Point[] chuCenterPoints;
    /**
     * All button origins are top-left corners. isInside tests them against the shared buttonSize,
     * so every button has the same hit box.
     */
    public Point passButtonPoint;
    public Point buttonSize;
    public Point chuButtonPoint;
    public Point rightButtonPoint;
    public Point centerButtonPoint;
    public Point tributeButtonPoint;
    public Point returnTributeButtonPoint;
    /**
     * Six slots in a row centred on the table, one icon width plus 5 apart. layout also uses the
     * first slot's y to lift seat 0's play point.
     */
    public Point[] cardPoints;
    public Point iconSize;
    /**
     * Positions in handCards that are raised as selected, kept in selection order.
     * collectSelectedCards copies them in this order, and applyHint replaces the whole list.
     */
    ArrayList<Integer> selectedIndices;
    /**
     * Filled by collectSelectedCards with the selected card bytes; only the first
     * selectedIndices.size() entries are meaningful.
     */
    byte[] selectedCards;

    /**
     * Sets fixed margins and paints and allocates every buffer and Point, so layout can write
     * coordinates into existing objects. No bitmap is loaded here; that waits for loadCardSet and
     * loadBackground.
     */
    public CardTableView() {
        baseMargin = 20;
        defaultSeat = 0;
        cardBoxWidth = 104;
        cardBoxHeight = 145;
        layoutMode = 2;
        pressedButton = -1;
        nameTextRect = new Rect();
        valueTextRect = new Rect();
        extraTextRect = new Rect();
        drawOrder = new ArrayList<>();
        loadStep = 0;
        loadThreshold = 10;
        handler = new Handler();
        // Plays the order sound for lastMaxOrder with the voice set chosen by isSelfChu.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                if (isSelfChu) {
                    MainUI.instance.song.playSelfOrderSound(lastMaxOrder);
                }
                if (!isSelfChu) {
                    MainUI.instance.song.playOtherOrderSound(lastMaxOrder);
                }
            }
        };
        // Posted by reportChu for type 96 after lastMaxOrder is set. It folds 14 and 15 onto 1 and
        // 2 and writes the result back into the field. For example, lastMaxOrder 15 plays triple
        // sound 2 and leaves the field at 2.
        pokerRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (lastMaxOrder == 14) {
                    lastMaxOrder = 1;
                } else if (lastMaxOrder == 15) {
                    lastMaxOrder = 2;
                }
                // isSelfChu does not change between the two tests, so exactly one of the two
                // triple sounds plays.
                if (isSelfChu) {
                    MainUI.instance.song.playSelfTripleSound(lastMaxOrder);
                }
                if (!isSelfChu) {
                    MainUI.instance.song.playOtherTripleSound(lastMaxOrder);
                }
            }
        };
        chuPending = false;
        chuIconX = 0;
        chuIconY = 0;
        sideIconX = 0;
        sideIconY = 0;
        selectPaint = new Paint();
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        paint = new Paint();
        textPaint = new Paint();
        countPaint = new Paint();
        labelPaint = new Paint();
        textPaint.setStrokeWidth(10.0F);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        countPaint.setStrokeWidth(10.0F);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        countPaint.setColor(Color.BLACK);
        finishPaint = new Paint();
        finishPaint.setColor(Color.BLACK);
        finishPaint.setAntiAlias(true);
        finishPaint.setStyle(Paint.Style.STROKE);
        finishPaint.setStrokeWidth(1.0F);
        finishPaint.setTypeface(Typeface.DEFAULT_BOLD);
        finishPaint.setTextSize(30.0F);
        handCards = new byte[36];
        chuPokersNum = new int[5];
        chuPokersNum1 = new byte[16];
        chuCardBuffer = new byte[25];
        cards = new Bitmap[54];
        playCardPoints = new Point[4];
        chuCenterPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            playCardPoints[i] = new Point();
            chuCenterPoints[i] = new Point();
        }
        passButtonPoint = new Point();
        buttonSize = new Point();
        chuButtonPoint = new Point();
        rightButtonPoint = new Point();
        centerButtonPoint = new Point();
        tributeButtonPoint = new Point();
        returnTributeButtonPoint = new Point();
        cardPoints = new Point[6];
        iconSize = new Point();
        for (int i = 0; i < 6; i++) {
            cardPoints[i] = new Point();
        }
        selectedIndices = new ArrayList<>(32);
        selectedIndices.clear();
        selectedCards = new byte[35];
    }

    // Splits a large hand into two rows, keeping cards of the same rank together
    private void computeCardSplit() {
        // The total comes from the engine, not from handCards, so the row counts follow the
        // engine's count for seat 0.
        int total = MainUI.instance.GetCardCount(defaultSeat);
        // Fewer than 16 cards fit one row, so the whole hand goes to the bottom row.
        if (total < 16) {
            topRowCount = 0;
            bottomRowCount = total;
            return;
        }
        // Tries top row sizes 3, 6, up to 24 and keeps the one whose double is closest to the
        // total. The strict "<" keeps the smaller size on a tie. For total 27, sizes 12 and 15
        // both miss by 3, so 12 stays, leaving 15 below; for total 16 the best is 9, leaving 7.
        int best = 0;
        int candidate = 0;
        for (int i = 0; i < 8; i++) {
            candidate += 3;
            if (Math.abs(total - candidate * 2) < Math.abs(total - best * 2)) {
                best = candidate;
            }
        }
        topRowCount = best;
        bottomRowCount = total - best;
        // Pushes the split right while the cards on either side of it share an image group (index
        // / 4), so one number is not split across rows. There are at most 8 moves. Once the two
        // sides differ, the later passes repeat the same test and change nothing.
        for (int i = 0; i < 8; i++) {
            int prevOrder = MainUI.instance.GetImgIndex(handCards[best - 1]);
            int nextOrder = MainUI.instance.GetImgIndex(handCards[best]);
            if (prevOrder / 4 == nextOrder / 4) {
                best++;
                bottomRowCount = total - best;
            }
        }
        topRowCount = best;
    }

    /**
     * Reloads the seat 0 hand from the engine and re-splits it. onDraw calls this on every frame,
     * so the rows always match the engine.
     */
    private void refreshHand() {
        MainUI.instance.GetCards(defaultSeat, handCards);
        topRowCount = 0;
        bottomRowCount = MainUI.instance.GetCardCount(defaultSeat);
        computeCardSplit();
    }

    /**
     * Turns the view bounds into every coordinate and size this class uses. width and height take
     * the right and bottom edges. Example for 0, 0, 1600, 900: unit 10, leftX 30, rightX 1570,
     * midRowY 15, bottomY 890, cardWidth 128, cardHeight 173, small card 96 by 129, topRowY 595,
     * buttons 266 by 133 at y 452.
     */
    void layout(int left, int top, int right, int bottom) {
        Log.v("SetCanPaint", "left=" + left + "top=" + top + "right=" + right + "bottom=" + bottom);
        width = right;
        height = bottom;

        int screenWidth = right - left;
        // unit is 1/160 of the width. The side margin is three units and the bottom margin one
        // unit.
        int unit = screenWidth / 160;
        int size = unit * 3;
        int x1 = left + size;
        leftX = x1;
        int y1 = size / 2 + top;
        midRowY = y1;
        int x2 = right - size;
        rightX = x2;
        int y2 = bottom - unit;
        bottomY = y2;

        // Card width is 10/125 of the width and card height 10/52 of the height. Small cards, used
        // for backs and icons, are three quarters of each.
        cardWidth = (screenWidth * 10) / 125;
        cardHeight = ((bottom - top) * 10) / 52;
        selectedOffsetY = 35;
        smallCardHeight = (cardHeight * 3) / 4;
        smallCardWidth = (cardWidth * 3) / 4;

        // The upper hand row sits 1.7 card heights above bottomY. drawPlayerArea repeats this
        // formula on every frame.
        topRowY = (int) (y2 - cardHeight * 1.7);
        Point top0 = playCardPoints[0];
        top0.x = (x2 - x1 - smallCardWidth) / 2;
        top0.y = topRowY - cardHeight - 5;
        Point right1 = playCardPoints[1];
        right1.x = x2 - smallCardWidth * 4;
        right1.y = (topRowY - y1 - cardHeight) / 2 + y1;
        Point top2 = playCardPoints[2];
        top2.x = top0.x;
        top2.y = y1 + smallCardHeight + 5 + (int) (smallCardHeight * 0.3);
        Point left3 = playCardPoints[3];
        left3.x = x1 + smallCardWidth + 5;
        left3.y = right1.y;

        // Each seat's played-card centre shares the y of its playCardPoints entry. Seats 0 and 2
        // are centred on half the span between the margins, and seats 1 and 3 are pulled in from
        // the side edges.
        Point chu0 = chuCenterPoints[0];
        int chuCenterX = (x2 - x1) / 2;
        chu0.x = chuCenterX;
        chu0.y = top0.y;
        Point chu2 = chuCenterPoints[2];
        chu2.x = chuCenterX;
        chu2.y = top2.y;
        int leftGap = (x2 - x1 - smallCardWidth * 2) / 2;
        Point chu1 = chuCenterPoints[1];
        chu1.x = x2 - smallCardWidth - leftGap / 2;
        chu1.y = right1.y + cardHeight / 4 + smallCardHeight / 8;
        Point chu3 = chuCenterPoints[3];
        chu3.x = smallCardWidth + x1 + leftGap / 2;
        chu3.y = left3.y + cardHeight / 4 + smallCardHeight / 8;

        // Buttons are one sixth of the width and half as tall as wide. Pass, chu and the
        // right-hand button sit side by side 2 pixels apart, 10 pixels above the upper hand row.
        buttonSize.x = screenWidth * 10 / 60;
        int buttonHeight = buttonSize.x / 2;
        buttonSize.y = buttonHeight;
        passButtonPoint.x = (x2 - x1) / 2 - buttonSize.x * 2 / 2;
        int buttonY = topRowY - buttonHeight - 10;
        passButtonPoint.y = buttonY;
        chuButtonPoint.x = passButtonPoint.x + buttonSize.x + 2;
        chuButtonPoint.y = buttonY;
        rightButtonPoint.x = chuButtonPoint.x + buttonSize.x + 2;
        rightButtonPoint.y = buttonY;
        centerButtonPoint.x = (x2 - x1) / 2 - buttonSize.x / 2;
        centerButtonPoint.y = passButtonPoint.y;
        tributeButtonPoint.x = (x2 - x1) / 2 - buttonSize.x / 2;
        tributeButtonPoint.y = topRowY - buttonSize.y - 10;
        returnTributeButtonPoint.x = (x2 - x1) / 2 - buttonSize.x / 2;
        returnTributeButtonPoint.y = topRowY - buttonSize.y - 10;

        // Icons are square with the button height as side. Six of them span handSize * 6, centred
        // on the same half-span as the buttons.
        iconSize.x = buttonSize.y;
        iconSize.y = buttonSize.y;
        int handSize = buttonSize.y + 5;
        int handLeft = (x2 - x1) / 2 - (handSize * 6) / 2;
        for (int i = 0; i < 6; i++) {
            Point button = cardPoints[i];
            button.x = handSize * i + handLeft;
            button.y = topRowY - buttonSize.y - 10;
        }

        // Lifts seat 0's play point to just above the icon row, replacing the y set earlier.
        playCardPoints[0].y = cardPoints[0].y - cardHeight - 2;
        // Keeps seat 0's played-card centre at topRowY - cardHeight - 5 even though seat 0's play
        // point moved.
        chuCenterPoints[0].y = topRowY - cardHeight - 5;
    }

    /**
     * Returns null for any order outside 1 to 8. The draw calls pass the result straight to
     * Canvas.drawBitmap.
     */
    Bitmap getRankIcon(int order) {
        switch (order) {
            case 1:
                return rankIcon1;
            case 2:
                return rankIcon2;
            case 3:
                return rankIcon3;
            case 4:
                return rankIcon4;
            case 5:
                return rankIcon5;
            case 6:
                return rankIcon6;
            case 7:
                return rankIcon7;
            case 8:
                return rankIcon8;
            default:
                return null;
        }
    }

    // Plays the voice for the given play type and returns its name
    public String reportChu(int playType, boolean isSelf) {
        // Math.round(random * 3) yields 0 and 3 with chance 1/6 each and 1 and 2 with chance 1/3
        // each. So "roll != 1" picks the beat sound about two times in three when a play is not
        // the first of its round.
        int roll = (int) Math.round(Math.random() * 3.0);
        // Seat of the last play, used for the GetLastMaxPokerOrder and GetLastMaxPokerNum lookups
        // below. It can differ from the seat passed to reportChuByType.
        int seat = MainUI.instance.GetJustOperaterIndex();
        DebugLog.log("debug", "出牌类型=getShuangkouChuPaiType========" + playType);
        DebugLog.log("debug", "出牌操作者========" + seat);
        // Stored before the switch so that the triple-sound runnable posted for type 96 uses the
        // voice set of this call.
        isSelfChu = isSelf;
        switch (playType) {
            case 86:
                // For 86 to 88, chuPending is set before the "roll != 1 && chuPending" test, so
                // that test only depends on roll. For 89 and 91 to 93 it depends on chuPending
                // left by the previous call, and 94 to 100 set it to false.
                chuPending = true;
                // Types 86 to 89 and 91 to 93 post bombEffect, while 90, 95 and 99 post their
                // own effect runnables instead. Types 94, 96, 97, 98 and 100 post nothing here.
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                // Type 86 always plays sound 33 and ignores both the roll and whether the play
                // leads the round.
                if (isSelf) {
                    MainUI.instance.song.playSelfSound(33);
                } else {
                    MainUI.instance.song.playOtherSound(33);
                }
                return "CHU_TIANWANGDAN";
            case 87:
                chuPending = true;
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                // Bomb types lead with sound 32. When following, roll and chuPending choose
                // between the beat sound and sound 32, and every branch leaves chuPending true.
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_8POKERDAN";
            case 88:
                chuPending = true;
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_7POKERDAN";
            case 89:
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                DebugLog.log("", "CHU_6POKERDAN类型" + MainUI.instance.GetLastMaxPokerOrder(seat));
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_6POKERDAN";
            case 90:
                // Types 90, 95, 97 and 99 choose only between the beat sound when following and a
                // fixed sound when leading, with no roll involved.
                MainUI.instance.delayHandler.post(MainUI.instance.chuType90Effect);
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (isSelf) {
                        MainUI.instance.song.playSelfBeatSound();
                    } else {
                        MainUI.instance.song.playOtherBeatSound();
                    }
                } else if (isSelf) {
                    MainUI.instance.song.playSelfSound(30);
                } else {
                    MainUI.instance.song.playOtherSound(30);
                }
                return "同花顺连子";
            case 91:
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                DebugLog.log("", "炸弹类型" + MainUI.instance.GetLastMaxPokerOrder(seat));
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_5POKERDAN";
            case 92:
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                DebugLog.log("", "炸弹类型" + MainUI.instance.GetLastMaxPokerOrder(seat));
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_4POKERDAN";
            case 93:
                MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                DebugLog.log("", "炸弹类型" + MainUI.instance.GetLastMaxPokerOrder(seat));
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (roll != 1 && chuPending) {
                        if (isSelf) {
                            chuPending = true;
                            MainUI.instance.song.playSelfBeatSound();
                        } else {
                            chuPending = true;
                            MainUI.instance.song.playOtherBeatSound();
                        }
                    } else if (isSelf) {
                        chuPending = true;
                        MainUI.instance.song.playSelfSound(32);
                    } else {
                        chuPending = true;
                        MainUI.instance.song.playOtherSound(32);
                    }
                } else if (isSelf) {
                    chuPending = true;
                    MainUI.instance.song.playSelfSound(32);
                } else {
                    chuPending = true;
                    MainUI.instance.song.playOtherSound(32);
                }
                return "CHU_ZHADAN";
            case 94:
                chuPending = false;
                // Type 94 plays a beat sound when following. When leading, sound 35 plays unless
                // the order is 16 or 17; for the own seat an order of 0 is only logged.
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (isSelf) {
                        MainUI.instance.song.playSelfBeatSound();
                    } else {
                        MainUI.instance.song.playOtherBeatSound();
                    }
                } else if (isSelf) {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    if (roundLev == 0) {
                        DebugLog.log("debug", "CHU_3D2 ");
                    } else if ((roundLev != 16) && (roundLev != 17)) {
                        MainUI.instance.song.playSelfSound(35);
                    }
                } else {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    if ((roundLev != 16) && (roundLev != 17)) {
                        MainUI.instance.song.playOtherSound(35);
                    }
                }
                return "三带对";
            case 95:
                chuPending = false;
                MainUI.instance.delayHandler.post(MainUI.instance.chuType95Effect);
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (isSelf) {
                        MainUI.instance.song.playSelfBeatSound();
                    } else {
                        MainUI.instance.song.playOtherBeatSound();
                    }
                } else if (isSelf) {
                    MainUI.instance.song.playSelfSound(36);
                } else {
                    MainUI.instance.song.playOtherSound(36);
                }
                return "飞机";
            case 96:
                chuPending = false;
                // The number value replaces the order whenever it is below 15. For example, num 7
                // gives lastMaxOrder 7 and, after the post, triple sound 7; num 20 keeps the order
                // value.
                lastMaxOrder = MainUI.instance.GetLastMaxPokerOrder(seat);
                DebugLog.log("debug", "==3POKER==" + lastMaxOrder);
                lastMaxNum = MainUI.instance.GetLastMaxPokerNum(seat);
                DebugLog.log("debug", "==3POKER原始==" + lastMaxNum);
                if (lastMaxNum < 15) {
                    lastMaxOrder = lastMaxNum;
                }
                DebugLog.log("", "CHU_3POKER=" + lastMaxOrder);
                // An order of 0 is only logged and no sound is posted. Otherwise the triple sound
                // plays 10 ms later through the handler, which reads isSelfChu and lastMaxOrder as
                // they stand then.
                if (lastMaxOrder == 0) {
                    DebugLog.log("debug", "==3POKER=返回值是0了,出错=");
                } else {
                    handler.postDelayed(pokerRefreshRunnable, 10L);
                }
                return "CHU_3POKER";
            case 97:
                chuPending = false;
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (isSelf) {
                        MainUI.instance.song.playSelfBeatSound();
                    } else {
                        MainUI.instance.song.playOtherBeatSound();
                    }
                } else if (isSelf) {
                    MainUI.instance.song.playSelfSound(31);
                } else {
                    MainUI.instance.song.playOtherSound(31);
                }
                return "连对";
            case 98:
                chuPending = false;
                // Type 98 plays a pair sound without a beat or lead check. 16 and 17 map to 37 and
                // 38 and 14 and 15 to 16 and 17; other values below 16 add 15, so a pair with
                // value 5 plays sound 20. Values above 17 play nothing.
                if (isSelf) {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    DebugLog.log("debug", "对子" + roundLev);
                    int roundDat = MainUI.instance.GetLastMaxPokerNum(seat);
                    DebugLog.log("debug", "==对子原始==" + roundDat);
                    if (roundDat < 15)
                        roundLev = roundDat;
                    if (roundLev == 0) {
                        DebugLog.log("debug", "==对子=返回值是0了,出错=");
                    } else if (roundLev == 16) {
                        MainUI.instance.song.playSelfSound(37);
                    } else if (roundLev == 17) {
                        MainUI.instance.song.playSelfSound(38);
                    } else if (roundLev == 14) {
                        MainUI.instance.song.playSelfSound(16);
                    } else if (roundLev == 15) {
                        MainUI.instance.song.playSelfSound(17);
                    } else if (roundLev < 16) {
                        MainUI.instance.song.playSelfSound(roundLev + 15);
                    }
                } else {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    DebugLog.log("debug", "对子" + roundLev);
                    int roundDat = MainUI.instance.GetLastMaxPokerNum(seat);
                    DebugLog.log("debug", "==对子原始==" + roundDat);
                    if (roundDat < 15)
                        roundLev = roundDat;
                    if (roundLev == 0) {
                        DebugLog.log("debug", "==对子=返回值是0了,出错=");
                    } else if (roundLev == 16) {
                        MainUI.instance.song.playOtherSound(37);
                    } else if (roundLev == 17) {
                        MainUI.instance.song.playOtherSound(38);
                    } else if (roundLev == 14) {
                        MainUI.instance.song.playOtherSound(16);
                    } else if (roundLev == 15) {
                        MainUI.instance.song.playOtherSound(17);
                    } else if (roundLev < 16) {
                        MainUI.instance.song.playOtherSound(roundLev + 15);
                    }
                }
                return "对子";
            case 99:
                MainUI.instance.delayHandler.post(MainUI.instance.chuType99Effect);
                chuPending = false;
                if (!MainUI.instance.GetJustChuIsFirst()) {
                    if (isSelf) {
                        MainUI.instance.song.playSelfBeatSound();
                    } else {
                        MainUI.instance.song.playOtherBeatSound();
                    }
                } else if (isSelf) {
                    MainUI.instance.song.playSelfSound(30);
                } else {
                    MainUI.instance.song.playOtherSound(30);
                }
                return "连子";
            case 100:
                chuPending = false;
                // Type 100 plays a single-card sound: 14 and 15 map to 1 and 2, 16 and 17 to 14
                // and 15, and any other nonzero value is used as the sound number itself, so 9
                // plays sound 9.
                if (isSelf) {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    DebugLog.log("debug", "==单个==" + roundLev);
                    int roundDat = MainUI.instance.GetLastMaxPokerNum(seat);
                    DebugLog.log("debug", "==单个原始==" + roundDat);
                    if (roundDat < 15)
                        roundLev = roundDat;
                    DebugLog.log("debug", "==单个==" + roundLev);
                    if (roundLev == 0) {
                        DebugLog.log("debug", "==单个=返回值是0了,出错=");
                    } else if (roundLev == 14) {
                        MainUI.instance.song.playSelfSound(1);
                    } else if (roundLev == 15) {
                        MainUI.instance.song.playSelfSound(2);
                    } else if (roundLev == 16) {
                        MainUI.instance.song.playSelfSound(14);
                    } else if (roundLev == 17) {
                        MainUI.instance.song.playSelfSound(15);
                    } else {
                        MainUI.instance.song.playSelfSound(roundLev);
                    }
                } else {
                    int roundLev = MainUI.instance.GetLastMaxPokerOrder(seat);
                    DebugLog.log("debug", "==单个==" + roundLev);
                    int roundDat = MainUI.instance.GetLastMaxPokerNum(seat);
                    DebugLog.log("debug", "==单个原始==" + roundDat);
                    if (roundDat < 15)
                        roundLev = roundDat;
                    DebugLog.log("debug", "==单个==" + roundLev);
                    if (roundLev == 0) {
                        DebugLog.log("debug", "==单个=返回值是0了,出错=");
                    } else if (roundLev == 14) {
                        MainUI.instance.song.playOtherSound(1);
                    } else if (roundLev == 15) {
                        MainUI.instance.song.playOtherSound(2);
                    } else if (roundLev == 16) {
                        MainUI.instance.song.playOtherSound(14);
                    } else if (roundLev == 17) {
                        MainUI.instance.song.playOtherSound(15);
                    } else {
                        MainUI.instance.song.playOtherSound(roundLev);
                    }
                }
                return "单个";
            // Unknown types play nothing, post no effect and leave chuPending as it was.
            default:
                return "出错了";
        }
    }

    /**
     * Looks up the play type for the given seat and discards the returned name. reportChu still
     * takes its order lookups from GetJustOperaterIndex, not from this seat.
     */
    public void reportChuByType(int seat, boolean isSelf) {
        int type = MainUI.instance.GetChuType(seat);
        reportChu(type, isSelf);
    }

    public void onLoadFinished() {

    }

    /**
     * Flips one hand position in or out of the selection. Positions outside 0 to 27 are ignored.
     * With autoHint on, the add that brings the selection to exactly two asks GetTiShiAsSelect
     * about those two positions, and on true applyHint replaces the selection with the engine's
     * hint.
     */
    void toggleSelect(int position) {
        if (((position < 0) || (position >= 28)))
            return;
        boolean selected = false;
        // Integer compared with int unboxes, so this compares values. Every matching entry is
        // removed and marks the position as having been selected.
        for (int i = 0; i < selectedIndices.size(); i++) {
            if (selectedIndices.get(i) == position) {
                selectedIndices.remove(i);
                selected = true;
            }
        }

        if (selected == false) {
            selectedIndices.add(position);

            if (MainUI.instance.song.autoHint == true && 2 == selectedIndices.size()) {
                int a[] = new int[selectedIndices.size()];
                for (int i = 0; i < selectedIndices.size(); i++) {
                    a[i] = selectedIndices.get(i);
                }
                if (MainUI.instance.GetTiShiAsSelect(a, selectedIndices.size()) == true) {
                    applyHint();
                }
            }
        }
    }

    /**
     * Only drops the references to the 54 card images and six button and back bitmaps;
     * Bitmap.recycle is not called. Rank icons, tip images, background and logo keep their
     * references until a loader or loadBackground replaces them.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < 54; i++) {
            cards[i] = null;
        }

        cardBackBitmap = null;
        chuBitmap = null;
        passBitmap = null;
        passPressedBitmap = null;
        passSignBitmap = null;
        chuPressedBitmap = null;
    }

    /**
     * A position can be selected when it is not already in selectedIndices.
     */
    boolean isSelectable(int order) {
        return !isSelected(order);
    }

    void clearSelected() {
        selectedIndices.clear();
    }

    /**
     * Reads an asset into memory and decodes it as a bitmap, returning null when the asset can't
     * be opened or read.
     */
    Bitmap loadBitmapAsset(String fileName) {
        AssetManager am = MainUI.instance.getAssets(); //创建AssetManager对象
        InputStream bis;
        try {
            bis = am.open(fileName);
            //获取输入流中文件的长度
            int length = bis.available(); //创建一个该长度的 byte 数组，准备读
            byte[] buffer = new byte[length];
            //将文件读到 buffer 中
            int realLen = bis.read(buffer, 0, length);
            bis.close();
            // The same array is decoded next, so whatever GetPaiBytes leaves in the buffer is what
            // BitmapFactory sees.
            MainUI.instance.GetPaiBytes(buffer, realLen);
            // BitmapFactory.decodeStream returns null when the bytes don't form an image, and that
            // null is returned to the caller unchanged.
            ByteArrayInputStream input = new ByteArrayInputStream(buffer);
            //返回位图
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            //打印错误堆栈
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the 54 card images in slot order in chunks, bumping loadStep and calling
     * updateProgress after each chunk. It then scales everything to the sizes from layout. The
     * method ends with loadStep at 11.
     */
    public void loadDefaultCardSet() {
        this.loadStep = 0;
        this.cards[0] = this.loadBitmapAsset("ht2.dmt");
        this.cards[1] = this.loadBitmapAsset("redt2.dmt");
        this.cards[2] = this.loadBitmapAsset("mh2.dmt");
        this.cards[3] = this.loadBitmapAsset("fk2.dmt");
        this.cards[4] = this.loadBitmapAsset("ht3.dmt");
        this.cards[5] = this.loadBitmapAsset("redt3.dmt");
        this.cards[6] = this.loadBitmapAsset("mh3.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[7] = this.loadBitmapAsset("fk3.dmt");
        this.cards[8] = this.loadBitmapAsset("ht4.dmt");
        this.cards[9] = this.loadBitmapAsset("redt4.dmt");
        this.cards[10] = this.loadBitmapAsset("mh4.dmt");
        this.cards[11] = this.loadBitmapAsset("fk4.dmt");
        this.cards[12] = this.loadBitmapAsset("ht5.dmt");
        this.cards[13] = this.loadBitmapAsset("redt5.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[14] = this.loadBitmapAsset("mh5.dmt");
        this.cards[15] = this.loadBitmapAsset("fk5.dmt");
        this.cards[16] = this.loadBitmapAsset("ht6.dmt");
        this.cards[17] = this.loadBitmapAsset("redt6.dmt");
        this.cards[18] = this.loadBitmapAsset("mh6.dmt");
        this.cards[19] = this.loadBitmapAsset("fk6.dmt");
        this.cards[20] = this.loadBitmapAsset("ht7.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[21] = this.loadBitmapAsset("redt7.dmt");
        this.cards[22] = this.loadBitmapAsset("mh7.dmt");
        this.cards[23] = this.loadBitmapAsset("fk7.dmt");
        this.cards[24] = this.loadBitmapAsset("ht8.dmt");
        this.cards[25] = this.loadBitmapAsset("redt8.dmt");
        this.cards[26] = this.loadBitmapAsset("mh8.dmt");
        this.cards[27] = this.loadBitmapAsset("fk8.dmt");
        this.cards[28] = this.loadBitmapAsset("ht9.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[29] = this.loadBitmapAsset("redt9.dmt");
        this.cards[30] = this.loadBitmapAsset("mh9.dmt");
        this.cards[31] = this.loadBitmapAsset("fk9.dmt");
        this.cards[32] = this.loadBitmapAsset("ht10.dmt");
        this.cards[33] = this.loadBitmapAsset("redt10.dmt");
        this.cards[34] = this.loadBitmapAsset("mh10.dmt");
        this.cards[35] = this.loadBitmapAsset("fk10.dmt");
        this.cards[36] = this.loadBitmapAsset("ht11.dmt");
        this.cards[37] = this.loadBitmapAsset("redt11.dmt");
        this.cards[38] = this.loadBitmapAsset("mh11.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[39] = this.loadBitmapAsset("fk11.dmt");
        this.cards[40] = this.loadBitmapAsset("ht12.dmt");
        this.cards[41] = this.loadBitmapAsset("redt12.dmt");
        this.cards[42] = this.loadBitmapAsset("mh12.dmt");
        this.cards[43] = this.loadBitmapAsset("fk12.dmt");
        this.cards[44] = this.loadBitmapAsset("ht13.dmt");
        this.cards[45] = this.loadBitmapAsset("redt13.dmt");
        this.cards[46] = this.loadBitmapAsset("mh13.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[47] = this.loadBitmapAsset("fk13.dmt");
        this.cards[48] = this.loadBitmapAsset("ht1.dmt");
        this.cards[49] = this.loadBitmapAsset("redt1.dmt");
        this.cards[50] = this.loadBitmapAsset("mh1.dmt");
        this.cards[51] = this.loadBitmapAsset("fk1.dmt");
        this.cards[52] = this.loadBitmapAsset("j1.dmt");
        this.cards[53] = this.loadBitmapAsset("j2.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        // Every card face is scaled to cardWidth by cardHeight, so later draws need no per-draw
        // scaling.
        for (int i = 0; i < 54; ++i)
            this.cards[i] = Bitmap.createScaledBitmap(this.cards[i], this.cardWidth, this.cardHeight, true);
        this.cardBackBitmap = this.loadBitmapAsset("cardback.dmt");
        this.rankIcon1 = this.loadBitmapAsset("b.dmt");
        this.rankIcon2 = this.loadBitmapAsset("c.dmt");
        this.rankIcon3 = this.loadBitmapAsset("d.dmt");
        this.rankIcon4 = this.loadBitmapAsset("e.dmt");
        this.rankIcon5 = this.loadBitmapAsset("f.dmt");
        this.rankIcon6 = this.loadBitmapAsset("g.dmt");
        this.rankIcon7 = this.loadBitmapAsset("h.dmt");
        this.rankIcon8 = this.loadBitmapAsset("i.dmt");
        this.chuBitmap = this.loadBitmapAsset("chu.dmt");
        // The pressed chu and pass images come from the same assets as the normal ones.
        this.chuPressedBitmap = this.loadBitmapAsset("chu.dmt");
        this.tipBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        this.returnTributeBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.passBitmap = this.loadBitmapAsset("nochu.dmt");
        this.passPressedBitmap = this.loadBitmapAsset("nochu.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.passSignBitmap = this.loadBitmapAsset("buchu_sign.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        // Card back and rank icons take the small card size. Buttons take buttonSize, and the pass
        // sign is 80% of the button height: 133 gives 106.
        this.cardBackBitmap = Bitmap.createScaledBitmap(this.cardBackBitmap, this.smallCardWidth, this.smallCardHeight, true);
        this.chuBitmap = Bitmap.createScaledBitmap(this.chuBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passBitmap = Bitmap.createScaledBitmap(this.passBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passPressedBitmap = Bitmap.createScaledBitmap(this.passPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passSignBitmap = Bitmap.createScaledBitmap(this.passSignBitmap, this.buttonSize.x, this.buttonSize.y * 8 / 10, true);
        this.chuPressedBitmap = Bitmap.createScaledBitmap(this.chuPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.tipBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        // Scaled from tipBitmap, so the return-tribute button shows the same image as the tip.
        this.returnTributeBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.rankIcon1 = Bitmap.createScaledBitmap(this.rankIcon1, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon2 = Bitmap.createScaledBitmap(this.rankIcon2, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon3 = Bitmap.createScaledBitmap(this.rankIcon3, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon4 = Bitmap.createScaledBitmap(this.rankIcon4, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon5 = Bitmap.createScaledBitmap(this.rankIcon5, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon6 = Bitmap.createScaledBitmap(this.rankIcon6, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon7 = Bitmap.createScaledBitmap(this.rankIcon7, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon8 = Bitmap.createScaledBitmap(this.rankIcon8, this.smallCardWidth, this.smallCardHeight, true);
        ++this.loadStep;
        MainUI.instance.updateProgress();
    }

    /**
     * Picks the table background from backgroundIndex; -1 also loads the logo for the title
     * screen. Example with cardWidth 128: logo width 128 * 2 / 3 = 85 and height 85 * 1153 / 804 =
     * 121.
     */
    public void loadBackground() {
        if (this.playBackground != null) {
            this.playBackground = null;
        }
        // Indices 0 to 7 map to asset files. Any other value except -1 falls back to b0.dmt.
        switch (MainUI.instance.song.backgroundIndex) {
            case -1:
                this.playBackground = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.background_2);
                this.logoBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.logo);
                break;
            case 0:
                this.playBackground = this.loadBitmapAsset("b0.dmt");
                break;
            case 1:
                this.playBackground = this.loadBitmapAsset("keji.dmt");
                break;
            case 2:
                this.playBackground = this.loadBitmapAsset("b2.dmt");
                break;
            case 3:
                this.playBackground = this.loadBitmapAsset("huawen.dmt");
                break;
            case 4:
                this.playBackground = this.loadBitmapAsset("b4.dmt");
                break;
            case 5:
                this.playBackground = this.loadBitmapAsset("b5.dmt");
                break;
            case 6:
                this.playBackground = this.loadBitmapAsset("xuancai.dmt");
                break;
            case 7:
                this.playBackground = this.loadBitmapAsset("yama.dmt");
                break;
            default:
                this.playBackground = this.loadBitmapAsset("b0.dmt");
        }
        // The background is stretched to width by height, the right and bottom values stored by
        // layout.
        this.playBackground = Bitmap.createScaledBitmap(this.playBackground, this.width, this.height, true);
        this.logoBitmap = Bitmap.createScaledBitmap(this.logoBitmap, this.cardWidth * 2 / 3, this.cardWidth * 2 / 3 * 1153 / 804, true);
    }

    /**
     * Clears the old bitmaps and refreshes the hand split, then picks a loader by cardStyle: 1
     * default, 2 simple, and 0 or any other value standard. It runs onLoadFinished at the end.
     */
    public void loadCardSet() {
        recycleBitmaps();
        refreshHand();
        int setIndex = MainUI.instance.song.cardStyle;
        switch (setIndex) {
            case 0:
                loadStandardCardSet();
                break;
            case 1:
                loadDefaultCardSet();
                break;
            case 2:
                loadSimpleCardSet();
                break;
            default:
                loadStandardCardSet();
                break;
        }
        onLoadFinished();
    }

    /**
     * Follows the same steps and scaling as loadDefaultCardSet with the x-prefixed assets and ends
     * with loadStep at 12.
     */
    public void loadStandardCardSet() {
        this.loadStep = 0;
        this.cards[0] = this.loadBitmapAsset("xs2.dmt");
        this.cards[1] = this.loadBitmapAsset("xh2.dmt");
        this.cards[2] = this.loadBitmapAsset("xc2.dmt");
        this.cards[3] = this.loadBitmapAsset("xd2.dmt");
        this.cards[4] = this.loadBitmapAsset("xs3.dmt");
        this.cards[5] = this.loadBitmapAsset("xh3.dmt");
        this.cards[6] = this.loadBitmapAsset("xc3.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[7] = this.loadBitmapAsset("xd3.dmt");
        this.cards[8] = this.loadBitmapAsset("xs4.dmt");
        this.cards[9] = this.loadBitmapAsset("xh4.dmt");
        this.cards[10] = this.loadBitmapAsset("xc4.dmt");
        this.cards[11] = this.loadBitmapAsset("xd4.dmt");
        this.cards[12] = this.loadBitmapAsset("xs5.dmt");
        this.cards[13] = this.loadBitmapAsset("xh5.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[14] = this.loadBitmapAsset("xc5.dmt");
        this.cards[15] = this.loadBitmapAsset("xd5.dmt");
        this.cards[16] = this.loadBitmapAsset("xs6.dmt");
        this.cards[17] = this.loadBitmapAsset("xh6.dmt");
        this.cards[18] = this.loadBitmapAsset("xc6.dmt");
        this.cards[19] = this.loadBitmapAsset("xd6.dmt");
        this.cards[20] = this.loadBitmapAsset("xs7.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[21] = this.loadBitmapAsset("xh7.dmt");
        this.cards[22] = this.loadBitmapAsset("xc7.dmt");
        this.cards[23] = this.loadBitmapAsset("xd7.dmt");
        this.cards[24] = this.loadBitmapAsset("xs8.dmt");
        this.cards[25] = this.loadBitmapAsset("xh8.dmt");
        this.cards[26] = this.loadBitmapAsset("xc8.dmt");
        this.cards[27] = this.loadBitmapAsset("xd8.dmt");
        this.cards[28] = this.loadBitmapAsset("xs9.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[29] = this.loadBitmapAsset("xh9.dmt");
        this.cards[30] = this.loadBitmapAsset("xc9.dmt");
        this.cards[31] = this.loadBitmapAsset("xd9.dmt");
        this.cards[32] = this.loadBitmapAsset("xs10.dmt");
        this.cards[33] = this.loadBitmapAsset("xh10.dmt");
        this.cards[34] = this.loadBitmapAsset("xc10.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[35] = this.loadBitmapAsset("xd10.dmt");
        this.cards[36] = this.loadBitmapAsset("xs11.dmt");
        this.cards[37] = this.loadBitmapAsset("xh11.dmt");
        this.cards[38] = this.loadBitmapAsset("xc11.dmt");
        this.cards[39] = this.loadBitmapAsset("xd11.dmt");
        this.cards[40] = this.loadBitmapAsset("xs12.dmt");
        this.cards[41] = this.loadBitmapAsset("xh12.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[42] = this.loadBitmapAsset("xc12.dmt");
        this.cards[43] = this.loadBitmapAsset("xd12.dmt");
        this.cards[44] = this.loadBitmapAsset("xs13.dmt");
        this.cards[45] = this.loadBitmapAsset("xh13.dmt");
        this.cards[46] = this.loadBitmapAsset("xc13.dmt");
        this.cards[47] = this.loadBitmapAsset("xd13.dmt");
        this.cards[48] = this.loadBitmapAsset("xs1.dmt");
        this.cards[49] = this.loadBitmapAsset("xh1.dmt");
        this.cards[50] = this.loadBitmapAsset("xc1.dmt");
        this.cards[51] = this.loadBitmapAsset("xd1.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[52] = this.loadBitmapAsset("j1.dmt");
        this.cards[53] = this.loadBitmapAsset("j2.dmt");
        for (int i = 0; i < 54; ++i)
            this.cards[i] = Bitmap.createScaledBitmap(this.cards[i], this.cardWidth, this.cardHeight, true);
        this.cardBackBitmap = this.loadBitmapAsset("cardback.dmt");
        this.rankIcon1 = this.loadBitmapAsset("b.dmt");
        this.rankIcon2 = this.loadBitmapAsset("c.dmt");
        this.rankIcon3 = this.loadBitmapAsset("d.dmt");
        this.rankIcon4 = this.loadBitmapAsset("e.dmt");
        this.rankIcon5 = this.loadBitmapAsset("f.dmt");
        this.rankIcon6 = this.loadBitmapAsset("g.dmt");
        this.rankIcon7 = this.loadBitmapAsset("h.dmt");
        this.rankIcon8 = this.loadBitmapAsset("i.dmt");
        this.chuBitmap = this.loadBitmapAsset("chu.dmt");
        this.chuPressedBitmap = this.loadBitmapAsset("chu.dmt");
        this.tipBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        this.returnTributeBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.passBitmap = this.loadBitmapAsset("nochu.dmt");
        this.passPressedBitmap = this.loadBitmapAsset("nochu.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        // Two progress steps in a row here; each still calls updateProgress.
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.passSignBitmap = this.loadBitmapAsset("buchu_sign.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cardBackBitmap = Bitmap.createScaledBitmap(this.cardBackBitmap, this.smallCardWidth, this.smallCardHeight, true);
        this.chuBitmap = Bitmap.createScaledBitmap(this.chuBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passBitmap = Bitmap.createScaledBitmap(this.passBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passPressedBitmap = Bitmap.createScaledBitmap(this.passPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passSignBitmap = Bitmap.createScaledBitmap(this.passSignBitmap, this.buttonSize.x, this.buttonSize.y * 8 / 10, true);
        this.chuPressedBitmap = Bitmap.createScaledBitmap(this.chuPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.tipBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.returnTributeBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.rankIcon1 = Bitmap.createScaledBitmap(this.rankIcon1, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon2 = Bitmap.createScaledBitmap(this.rankIcon2, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon3 = Bitmap.createScaledBitmap(this.rankIcon3, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon4 = Bitmap.createScaledBitmap(this.rankIcon4, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon5 = Bitmap.createScaledBitmap(this.rankIcon5, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon6 = Bitmap.createScaledBitmap(this.rankIcon6, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon7 = Bitmap.createScaledBitmap(this.rankIcon7, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon8 = Bitmap.createScaledBitmap(this.rankIcon8, this.smallCardWidth, this.smallCardHeight, true);
        ++this.loadStep;
        MainUI.instance.updateProgress();
    }

    /**
     * Follows the same steps as the other loaders with the s-suffixed assets. The pass images load
     * in the same step as chu, and the method ends with loadStep at 11.
     */
    public void loadSimpleCardSet() {
        this.loadStep = 0;
        this.cards[0] = this.loadBitmapAsset("s2s.dmt");
        this.cards[1] = this.loadBitmapAsset("h2s.dmt");
        this.cards[2] = this.loadBitmapAsset("c2s.dmt");
        this.cards[3] = this.loadBitmapAsset("d2s.dmt");
        this.cards[4] = this.loadBitmapAsset("s3s.dmt");
        this.cards[5] = this.loadBitmapAsset("h3s.dmt");
        this.cards[6] = this.loadBitmapAsset("c3s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[7] = this.loadBitmapAsset("d3s.dmt");
        this.cards[8] = this.loadBitmapAsset("s4s.dmt");
        this.cards[9] = this.loadBitmapAsset("h4s.dmt");
        this.cards[10] = this.loadBitmapAsset("c4s.dmt");
        this.cards[11] = this.loadBitmapAsset("d4s.dmt");
        this.cards[12] = this.loadBitmapAsset("s5s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[13] = this.loadBitmapAsset("h5s.dmt");
        this.cards[14] = this.loadBitmapAsset("c5s.dmt");
        this.cards[15] = this.loadBitmapAsset("d5s.dmt");
        this.cards[16] = this.loadBitmapAsset("s6s.dmt");
        this.cards[17] = this.loadBitmapAsset("h6s.dmt");
        this.cards[18] = this.loadBitmapAsset("c6s.dmt");
        this.cards[19] = this.loadBitmapAsset("d6s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[20] = this.loadBitmapAsset("s7s.dmt");
        this.cards[21] = this.loadBitmapAsset("h7s.dmt");
        this.cards[22] = this.loadBitmapAsset("c7s.dmt");
        this.cards[23] = this.loadBitmapAsset("d7s.dmt");
        this.cards[24] = this.loadBitmapAsset("s8s.dmt");
        this.cards[25] = this.loadBitmapAsset("h8s.dmt");
        this.cards[26] = this.loadBitmapAsset("c8s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[27] = this.loadBitmapAsset("d8s.dmt");
        this.cards[28] = this.loadBitmapAsset("s9s.dmt");
        this.cards[29] = this.loadBitmapAsset("h9s.dmt");
        this.cards[30] = this.loadBitmapAsset("c9s.dmt");
        this.cards[31] = this.loadBitmapAsset("d9s.dmt");
        this.cards[32] = this.loadBitmapAsset("s10s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[33] = this.loadBitmapAsset("h10s.dmt");
        this.cards[34] = this.loadBitmapAsset("c10s.dmt");
        this.cards[35] = this.loadBitmapAsset("d10s.dmt");
        this.cards[36] = this.loadBitmapAsset("s11s.dmt");
        this.cards[37] = this.loadBitmapAsset("h11s.dmt");
        this.cards[38] = this.loadBitmapAsset("c11s.dmt");
        this.cards[39] = this.loadBitmapAsset("d11s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[40] = this.loadBitmapAsset("s12s.dmt");
        this.cards[41] = this.loadBitmapAsset("h12s.dmt");
        this.cards[42] = this.loadBitmapAsset("c12s.dmt");
        this.cards[43] = this.loadBitmapAsset("d12s.dmt");
        this.cards[44] = this.loadBitmapAsset("s13s.dmt");
        this.cards[45] = this.loadBitmapAsset("h13s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[46] = this.loadBitmapAsset("c13s.dmt");
        this.cards[47] = this.loadBitmapAsset("d13s.dmt");
        this.cards[48] = this.loadBitmapAsset("s1s.dmt");
        this.cards[49] = this.loadBitmapAsset("h1s.dmt");
        this.cards[50] = this.loadBitmapAsset("c1s.dmt");
        this.cards[51] = this.loadBitmapAsset("d1s.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cards[52] = this.loadBitmapAsset("j1.dmt");
        this.cards[53] = this.loadBitmapAsset("j2.dmt");
        for (int i = 0; i < 54; ++i)
            this.cards[i] = Bitmap.createScaledBitmap(this.cards[i], this.cardWidth, this.cardHeight, true);
        this.cardBackBitmap = this.loadBitmapAsset("cardback.dmt");
        this.rankIcon1 = this.loadBitmapAsset("b.dmt");
        this.rankIcon2 = this.loadBitmapAsset("c.dmt");
        this.rankIcon3 = this.loadBitmapAsset("d.dmt");
        this.rankIcon4 = this.loadBitmapAsset("e.dmt");
        this.rankIcon5 = this.loadBitmapAsset("f.dmt");
        this.rankIcon6 = this.loadBitmapAsset("g.dmt");
        this.rankIcon7 = this.loadBitmapAsset("h.dmt");
        this.rankIcon8 = this.loadBitmapAsset("i.dmt");
        this.chuBitmap = this.loadBitmapAsset("chu.dmt");
        this.chuPressedBitmap = this.loadBitmapAsset("chu.dmt");
        this.tipBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        this.returnTributeBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.tipjianzhidudi);
        this.passBitmap = this.loadBitmapAsset("nochu.dmt");
        this.passPressedBitmap = this.loadBitmapAsset("nochu.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.passSignBitmap = this.loadBitmapAsset("buchu_sign.dmt");
        ++this.loadStep;
        MainUI.instance.updateProgress();
        this.cardBackBitmap = Bitmap.createScaledBitmap(this.cardBackBitmap, this.smallCardWidth, this.smallCardHeight, true);
        this.chuBitmap = Bitmap.createScaledBitmap(this.chuBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passBitmap = Bitmap.createScaledBitmap(this.passBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passPressedBitmap = Bitmap.createScaledBitmap(this.passPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.passSignBitmap = Bitmap.createScaledBitmap(this.passSignBitmap, this.buttonSize.x, this.buttonSize.y * 8 / 10, true);
        this.chuPressedBitmap = Bitmap.createScaledBitmap(this.chuPressedBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.tipBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.returnTributeBitmap = Bitmap.createScaledBitmap(this.tipBitmap, this.buttonSize.x, this.buttonSize.y, true);
        this.rankIcon1 = Bitmap.createScaledBitmap(this.rankIcon1, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon2 = Bitmap.createScaledBitmap(this.rankIcon2, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon3 = Bitmap.createScaledBitmap(this.rankIcon3, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon4 = Bitmap.createScaledBitmap(this.rankIcon4, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon5 = Bitmap.createScaledBitmap(this.rankIcon5, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon6 = Bitmap.createScaledBitmap(this.rankIcon6, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon7 = Bitmap.createScaledBitmap(this.rankIcon7, this.smallCardWidth, this.smallCardHeight, true);
        this.rankIcon8 = Bitmap.createScaledBitmap(this.rankIcon8, this.smallCardWidth, this.smallCardHeight, true);
        ++this.loadStep;
        MainUI.instance.updateProgress();
    }

    /**
     * Linear scan of selectedIndices; drawCardRow calls it once per card and again for hovered
     * cards.
     */
    boolean isSelected(int order) {
        for (int j = 0; j < selectedIndices.size(); j++) {
            if (selectedIndices.get(j) == order)
                return true;
        }
        return false;
    }

    /**
     * Paints one frame. The background comes first, and the title screen (backgroundIndex -1)
     * stops after the logo. Before the game starts or while loadStep is below 10 only the
     * background shows. Otherwise the hand is re-read, the player area drawn, and the engine state
     * picks the rest.
     */
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.playBackground, 0.0F, 0.0F, null);
        // The logo sits at 75% of the panel table's rightX and 5% of its bottomY.
        if (MainUI.instance.song.backgroundIndex == -1) {
            CardTableView table = MainUI.instance.panel.cardTable;
            canvas.drawBitmap(this.logoBitmap, (float) (table.rightX * 0.75), (float) (table.bottomY * 0.05), null);
        }
        if (MainUI.instance.song.backgroundIndex == -1) {
            return;
        }
        if (MainUI.gameStarted == false)
            return;

        if (this.loadStep < 10) {
            return;
        }

        // Reading the hand on every frame keeps the rows and counts in step with the engine
        // without any separate notification.
        refreshHand();
        drawPlayerArea(canvas);

        switch (MainUI.instance.GetState()) {
            // State 20 shows each seat's last play, finished marks and, once the panel flags game
            // over, a text line.
            case 20: {
                int gap = cardWidth / 2;
                for (int i = 0; i < 4; i++) {
                    int chuPokerCount = MainUI.instance.GetChuPokerCount(i);
                    // Played rows are centred on the seat's centre point. With cardWidth 128 the
                    // gap is 64, so 5 cards span 96 + 4 * 64 = 352 and start 176 left of centre.
                    int rowWidth = this.smallCardWidth + (chuPokerCount - 1) * gap;
                    if (chuPokerCount > 0) {
                        int x = this.chuCenterPoints[i].x - rowWidth / 2;
                        int y = this.chuCenterPoints[i].y;
                        // A row that would start left of the screen is moved to leftX.
                        if (x < 0)
                            x = this.leftX;
                        this.drawChuCards(canvas, i, x, y, gap, i);
                    } else {
                        // Seats with no played cards call GetChuCheck, and its result is not used
                        // here.
                        MainUI.instance.GetChuCheck(i);
                    }
                    drawFinishedMark(canvas, i);
                    // Drawn inside the seat loop, so the same text is painted at the same spot
                    // once per seat.
                    if (MainUI.instance.panel.gameOver) {
                        finishPaint.setColor(Color.WHITE);
                        finishPaint.setTextSize(this.cardHeight);
                        canvas.drawText("游戏结束", this.rightX / 2 - this.cardWidth * 2, this.bottomY - this.cardHeight * 2, finishPaint);
                    }
                }
                break;
            }
            // State 16 shows the return-tribute button when either entry filled by GetTo is 0.
            case 16: {
                int[] to = new int[2];
                MainUI.instance.GetTo(to);
                if ((to[0] == 0) || (to[1] == 0)) {
                    canvas.drawBitmap(this.returnTributeBitmap, this.returnTributeButtonPoint.x, this.returnTributeButtonPoint.y, this.paint);
                }
                break;
            }
            // State 18 is the playing state: played rows or pass signs per seat, finished marks,
            // and seat 0's buttons while the engine waits.
            case 18: {
                drawOrder.clear();
                drawOrder.add(2);
                drawOrder.add(1);
                drawOrder.add(3);
                drawOrder.add(0);

                int gap = cardWidth / 2;

                for (int i = 0; i < drawOrder.size(); i++) {
                    int seat = drawOrder.get(i);
                    int chuPokerCount = MainUI.instance.GetChuPokerCount(seat);
                    int rowWidth = smallCardWidth + (chuPokerCount - 1) * gap;

                    // The seat returned by GetWantChutIndex is skipped, so its previous play is
                    // not redrawn.
                    if (seat == MainUI.instance.GetWantChutIndex())
                        continue;

                    if (chuPokerCount > 0) {
                        int x = this.chuCenterPoints[seat].x - rowWidth / 2;
                        int y = this.chuCenterPoints[seat].y;
                        this.drawChuCards(canvas, seat, x, y, gap, seat);
                    } else if (MainUI.instance.GetChuCheck(seat)
                            && MainUI.instance.GetCardCount(seat) > 0
                            && (!MainUI.instance.IsWaiting() || MainUI.instance.GetCurMaxIndex() != 0)
                            && (!MainUI.instance.IsWaiting() || seat != 0)) {
                        // The pass sign appears for a seat that GetChuCheck reports, that still
                        // holds cards, and that is not excluded by the waiting tests: while
                        // waiting it is hidden when GetCurMaxIndex is 0 and for seat 0. It is
                        // centred on the seat point and 40 pixels below it.
                        canvas.drawBitmap(this.passSignBitmap, this.chuCenterPoints[seat].x - this.buttonSize.x / 2,
                                this.chuCenterPoints[seat].y + 30 + 10, this.paint);
                    }
                }
                // Buttons are drawn only in the i == 0 pass and only while the engine waits and
                // seat 0 still holds cards.
                for (int i = 0; i < 4; i++) {
                    drawFinishedMark(canvas, i);

                    if (MainUI.instance.IsWaiting() && i == 0 && MainUI.instance.GetCardCount(0) > 0) {
                        // swapButtons true puts the chu image at the chu position and the pass
                        // image at the pass position; false exchanges the images. onTouchUp maps
                        // the positions to playTurn and onPassPressed with the same rule, so each
                        // image triggers its own action.
                        if (MainUI.instance.song.swapButtons) {
                            if (pressedButton == 7) {
                                canvas.drawBitmap(this.chuPressedBitmap, this.chuButtonPoint.x, this.chuButtonPoint.y, null);
                            } else {
                                canvas.drawBitmap(this.chuBitmap, this.chuButtonPoint.x, this.chuButtonPoint.y, null);
                            }
                            if (pressedButton == 6) {
                                canvas.drawBitmap(this.passPressedBitmap, this.passButtonPoint.x, this.passButtonPoint.y, null);
                            } else {
                                canvas.drawBitmap(this.passBitmap, this.passButtonPoint.x, this.passButtonPoint.y, null);
                            }
                        }
                        if (!MainUI.instance.song.swapButtons) {
                            if (pressedButton == 7) {
                                canvas.drawBitmap(this.passPressedBitmap, this.chuButtonPoint.x, this.chuButtonPoint.y, null);
                            } else {
                                canvas.drawBitmap(this.passBitmap, this.chuButtonPoint.x, this.chuButtonPoint.y, null);
                            }
                            if (pressedButton == 6) {
                                canvas.drawBitmap(this.chuPressedBitmap, this.passButtonPoint.x, this.passButtonPoint.y, null);
                            } else {
                                canvas.drawBitmap(this.chuBitmap, this.passButtonPoint.x, this.passButtonPoint.y, null);
                            }
                        }
                    }
                }
                break;
            }
            // State 15 with noExchange shows face-down cards for the seats at
            // ScoreManager.seatRanks entries 2 and 3.
            case 15: {
                labelPaint.setTextSize(this.cardHeight);
                labelPaint.setColor(Color.WHITE);
                if (MainUI.instance.panel.noExchange) {
                    int[] seats = ScoreManager.seatRanks;
                    int firstSeat = seats[2];
                    // This branch runs when the two seats are 1 and 3 or 0 and 2, in either order.
                    if (firstSeat == 1 && seats[3] == 3 || firstSeat == 3 && seats[3] == 1
                            || firstSeat == 0 && seats[3] == 2 || firstSeat == 2 && seats[3] == 0) {
                        int firstCount = MainUI.instance.FindPokerNum(firstSeat);
                        int secondCount = MainUI.instance.FindPokerNum(seats[3]);
                        int showFirst = 0;
                        int showSecond;
                        // Counts are capped at 2. The first seat shows only if the second has
                        // fewer than 2, and the second shows only if it has at least 2 or the
                        // first has fewer than 2. Both show when both have exactly 1. Examples: 2
                        // and 0 shows only the first; 2 and 2 shows only the second.
                        if (firstCount >= 2) {
                            showSecond = 0;
                            firstCount = 2;
                        } else {
                            showSecond = 1;
                        }
                        if (secondCount >= 2) {
                            showSecond = 1;
                            secondCount = 2;
                        } else {
                            showFirst = 1;
                        }
                        if (firstCount == 1 && secondCount == 1) {
                            showFirst = 1;
                            showSecond = 1;
                        }
                        int seat = seats[2];
                        int gap = cardWidth / 2;
                        // Both rows are centred with the first row's width, and face-down cards
                        // use the small card back.
                        int rowWidth = this.smallCardWidth + (firstCount - 1) * gap;
                        // drawBackCards is only reached with a count of 1 or 2, so a seat with
                        // none draws nothing.
                        if (showFirst != 0 && (firstCount == 1 || firstCount == 2)) {
                            Point point = this.chuCenterPoints[seat];
                            drawBackCards(canvas, seat, point.x - rowWidth / 2, point.y, gap, seat, firstCount);
                        }
                        if (showSecond != 0) {
                            int secondSeat = seats[3];
                            if (secondCount == 1 || secondCount == 2) {
                                Point point = this.chuCenterPoints[secondSeat];
                                drawBackCards(canvas, secondSeat, point.x - rowWidth / 2, point.y, gap, secondSeat, secondCount);
                            }
                        }
                    } else {
                        // Any other pair shows only seat entry 3, and only when it holds at least
                        // 2; this count is not capped.
                        int count = MainUI.instance.FindPokerNum(seats[3]);
                        int seat = seats[3];
                        int gap = cardWidth / 2;
                        int rowWidth = this.smallCardWidth + (count - 1) * gap;
                        if (count >= 2) {
                            Point point = this.chuCenterPoints[seat];
                            drawBackCards(canvas, seat, point.x - rowWidth / 2, point.y, gap, seat, count);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // Marks a seat whose hand is empty: text for the own seat, rank icon for the others
    private void drawFinishedMark(Canvas canvas, int seat) {
        // Seat 0 gets text a quarter of the width in and one card height above the bottom. Seats 1
        // and 3 get their rank icon at the side edge one small card height below midRowY, and seat
        // 2 gets its icon 2.5 small widths right of centre.
        switch (seat) {
            case 0:
                if (MainUI.instance.GetCardCount(0) == 0) {
                    finishPaint.setColor(Color.WHITE);
                    finishPaint.setTextSize(this.cardHeight);
                    canvas.drawText("已经出完", this.width / 2 / 2, this.height - this.cardHeight, finishPaint);
                }
                break;
            case 1:
                if (MainUI.instance.GetCardCount(1) == 0) {
                    Bitmap bt = getRankIcon(MainUI.rightPlayerRank);
                    canvas.drawBitmap(bt, this.rightX - this.smallCardWidth, this.midRowY
                            + this.smallCardHeight * 2 - this.smallCardHeight, null);
                }
                break;
            case 2:
                if (MainUI.instance.GetCardCount(2) == 0) {
                    Bitmap bt = getRankIcon(MainUI.topPlayerRank);
                    canvas.drawBitmap(bt, this.width / 2 + this.smallCardWidth / 2 + this.smallCardWidth * 2, this.midRowY, null);
                }
                break;
            case 3:
                if (MainUI.instance.GetCardCount(3) == 0) {
                    Bitmap bt = getRankIcon(MainUI.leftPlayerRank);
                    canvas.drawBitmap(bt, this.leftX, this.midRowY + this.smallCardHeight * 2 - this.smallCardHeight, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * index is an image slot from 0 to 53 as returned by GetImgIndex.
     */
    public void drawCard(Canvas canvas, int index, int x, int y) {
        canvas.drawBitmap(this.cards[index], x, y, null);
    }

    /**
     * Draws count hand cards starting at pokerValues[offset] and returns the x after the last
     * drawn card. Selected cards are drawn selectedOffsetY higher. A card whose image index is
     * negative is neither drawn nor advanced past.
     */
    int drawCardRow(Canvas canvas, byte[] pokerValues, int offset, int count, int x, int y, int gap) {
        int i, order, cardY;
        for (i = 0; i < count; i++) {
            order = MainUI.instance.GetImgIndex(pokerValues[i + offset]);
            if (order > -1) {
                if (isSelected(i + offset)) {
                    drawCard(canvas, order, x, y - selectedOffsetY);
                } else {
                    drawCard(canvas, order, x, y);
                }
                x += gap;
            }

            // 鼠标滑过的地方
            for (Integer hovered : (Set<Integer>) MainUI.instance.panel.selectedIndexes) {
                int hoveredIndex = hovered;
                // Positions in the panel's drag set get a grey overlay over the card just drawn,
                // with alpha 200 of 255. x has already moved on, so the overlay starts at x - gap.
                // The next card is drawn after it, so only the exposed strip of this card stays
                // greyed, while the last card is fully covered.
                if ((i + offset == hoveredIndex)) {
                    selectPaint.setStrokeWidth(50.0f);
                    if ((count - 1 == (hoveredIndex - offset))) {

                        if (isSelected(i + offset)) {
                            cardY = y - selectedOffsetY;
                        } else
                            cardY = y;
                        // The overlay follows the card's lifted y when it is selected, so it stays
                        // on top of the raised card.
                        RectF r = new RectF(x - gap, cardY, x - gap + cardWidth, cardY + cardHeight);

                        selectPaint.setStyle(Paint.Style.FILL);
                        selectPaint.setARGB(200, 128, 138, 135);
                        canvas.drawRect(r, selectPaint);

                    } else {

                        if (isSelected(i + offset)) {
                            cardY = y - selectedOffsetY;
                        } else
                            cardY = y;
                        RectF r = new RectF(x - gap, cardY, x - gap + cardWidth, cardY + cardHeight);
                        selectPaint.setStyle(Paint.Style.FILL);
                        selectPaint.setARGB(200, 128, 138, 135);
                        canvas.drawRect(r, selectPaint);

                    }
                }
            }
        }
        // The returned x is one gap past the last drawn card.
        return x;
    }

    /**
     * Lays out one seat's played cards from the given start point and wraps to extra rows half a
     * small card lower when a row runs out of room. Played cards are drawn at full card size while
     * the room tests use smallCardWidth. The return value is the final x.
     */
    int drawChuRow(Canvas canvas, int seat, byte[] pokerValues, int offset, int count, int x, int y, int gap, int index) {
        int order, i;

        // More than three cards switch to a fixed gap of a third of cardWidth plus 10: 128 gives
        // 52.
        if (count > 3)
            gap = cardWidth / 3 + 10;

        int originStartY = y;
        int originStartX = x;
        // endX is where the row would end: x + count * gap. Seats 0 to 2 test it against the full
        // width, and seat 3 against half the width.
        int endX = x;
        for (i = 0; i < count; i++) {
            endX = endX + gap;
        }
        // When the row would not fit, seat 0 restarts at a quarter width and half a small card
        // higher. Seat 1 restarts at half width and 3/8 of a small card higher, seat 2 at a
        // quarter width, and seat 3 at leftX.
        switch (seat) {
            case 0:
                if (endX + this.smallCardWidth >= this.width) {
                    originStartY = originStartY - this.smallCardHeight / 2;
                    originStartX = this.width / 2 / 2;
                }
                break;
            case 1:
                if (endX + this.smallCardWidth >= this.width) {
                    originStartY = originStartY - this.smallCardHeight / 2 + this.smallCardHeight / 8;
                    originStartX = this.width / 2;
                }
                break;
            case 2:
                if (endX + this.smallCardWidth >= this.width) {
                    originStartX = this.width / 2 / 2;
                }
                // Seat 2's rows are always moved down a quarter of the scaled card height, whether
                // or not they wrap.
                originStartY += this.cards[0].getHeight() / 4;
                break;
            case 3:
                if (endX >= this.width / 2) {
                    originStartY = originStartY - this.smallCardHeight / 2 + this.smallCardHeight / 8;
                    originStartX = this.leftX;
                }
                break;
            default:
                originStartX = endX;
                break;
        }
        // Each card advances by gap even when its image index is negative. On wrap, x returns to
        // the same start as in the pre-check and y drops half a small card.
        for (i = 0; i < count; i++) {

            switch (seat) {
                case 0:
                    order = MainUI.instance.GetImgIndex(pokerValues[i + offset]);
                    if (0 <= order)
                        drawCard(canvas, order, originStartX, originStartY);

                    originStartX += gap;
                    if (originStartX + this.smallCardWidth >= this.width) {
                        originStartX = this.width / 2 / 2;
                        originStartY += this.smallCardHeight / 2;
                    }
                    break;
                case 1:
                    order = MainUI.instance.GetImgIndex(pokerValues[i + offset]);
                    if (0 <= order)
                        drawCard(canvas, order, originStartX, originStartY);

                    originStartX += gap;
                    if (originStartX + this.smallCardWidth >= this.width) {
                        originStartX = this.width / 2;
                        originStartY += this.smallCardHeight / 2;
                    }
                    break;
                case 2:
                    order = MainUI.instance.GetImgIndex(pokerValues[i + offset]);
                    if (0 <= order)
                        drawCard(canvas, order, originStartX, originStartY);

                    originStartX += gap;
                    if (originStartX + this.smallCardWidth >= this.width) {
                        originStartX = this.width / 2 / 2;
                        originStartY += this.smallCardHeight / 2;
                    }
                    break;
                case 3:
                    order = MainUI.instance.GetImgIndex(pokerValues[i + offset]);
                    if (0 <= order)
                        drawCard(canvas, order, originStartX, originStartY);
                    originStartX += gap;
                    if (originStartX >= this.width / 2) {
                        originStartX = this.leftX;
                        originStartY += this.smallCardHeight / 2;
                    }
                    break;
                default:
                    break;
            }
        }
        return originStartX;
    }

    /**
     * Draws the seat 0 hand in one or two rows, the top seat's counter, the side seats' info and
     * the score line. All of it depends on values set by layout and on the split from refreshHand.
     */
    void drawPlayerArea(Canvas canvas) {
        int maxGap = this.cardWidth * 2 / 3;
        // Recomputes and stores topRowY with the same formula as layout.
        int y = this.topRowY = (int) (this.bottomY - this.cardHeight * 1.7);
        int topCount = this.topRowCount;
        if (topCount > 0) {
            if (1 == topCount) {
                this.topRowGap = this.cardWidth;
            } else {
                // The gap spreads the row over the span between margins, but no more than two
                // thirds of cardWidth. Example span 1540, card 128, 14 cards: 1412 / 13 = 108,
                // capped to 85, with offset (1412 - 13 * 85) / 2 = 153 to centre the row.
                this.topRowGap = (this.rightX - this.leftX - this.cardWidth) / (topCount - 1);
            }
            if (this.topRowGap > maxGap) {
                this.topRowGap = maxGap;
            }
            this.topRowOffset = (this.rightX - this.leftX - this.cardWidth - (topCount - 1) * this.topRowGap) / 2;
            this.drawCardRow(canvas, this.handCards, 0, topCount, this.leftX + this.topRowOffset, y, this.topRowGap);
        } else {
            topCount = 0;
        }

        y = this.bottomRowY = this.bottomY - this.cardHeight;
        if (1 == this.bottomRowCount) {
            this.bottomRowGap = this.cardWidth;
        } else {
            // With an empty hand the divisor is -1 rather than 0, and the row draws nothing.
            this.bottomRowGap = (this.rightX - this.leftX - this.cardWidth) / (this.bottomRowCount - 1);
        }

        if (this.bottomRowGap > maxGap) {
            this.bottomRowGap = maxGap;
        }
        this.bottomRowOffset = (this.rightX - this.leftX - this.cardWidth - (this.bottomRowCount - 1) * this.bottomRowGap) / 2;
        this.drawCardRow(canvas, this.handCards, topCount, this.bottomRowCount, this.leftX + this.bottomRowOffset, y, this.bottomRowGap);

        // topGap uses a fifth of the span as margin on each side, divided into 24 steps.
        int margin = (this.rightX - this.leftX) / 5;
        int topGap = (this.rightX - this.leftX - this.smallCardWidth - margin * 2) / 24;
        this.drawSeatScore(canvas, 2, (this.rightX - this.leftX - this.smallCardWidth - topGap * 24) / 2, this.midRowY, topGap);

        // sideGap is a 24th of the room left in two thirds of the height between midRowY and the
        // upper hand row.
        int rightLeftHeight = (this.topRowY - this.midRowY) * 2 / 3;
        int sideGap = (rightLeftHeight - this.smallCardHeight) / 24;

        this.drawSideSeat(canvas, 1, this.rightX - this.smallCardWidth, this.midRowY + this.smallCardHeight * 2, sideGap);
        this.drawSideSeat(canvas, 3, this.leftX, this.midRowY + this.smallCardHeight * 2, sideGap);

        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(this.cardHeight / 4);
        // The score line sits on the upper row's y when the hand has two rows, otherwise one card
        // height above bottomY.
        if (this.topRowCount > 0) {
            canvas.drawText("积分:" + MainUI.instance.scoreManager.totalScore, this.leftX, this.topRowY, this.textPaint);
        } else {
            canvas.drawText("积分:" + MainUI.instance.scoreManager.totalScore, this.leftX, this.bottomY - this.cardHeight, this.textPaint);
        }
    }

    /**
     * Fills the shared buffer with the seat's played cards and draws them from x, y. The engine's
     * count sets how many are drawn.
     */
    void drawChuCards(Canvas canvas, int seat, int x, int y, int gap, int index) {
        int count = MainUI.instance.GetChuCards(seat, this.chuCardBuffer);
        drawChuRow(canvas, seat, this.chuCardBuffer, 0, count, x, y, gap, index);
    }

    /**
     * Draws count face-down cards from x, y, stepping by gap.
     */
    void drawBackCards(Canvas canvas, int seat, int x, int y, int gap, int index, int count) {
        for (int i = 0; i < count; i++) {
            // Each face-down card uses the small card back, stepped by gap.
            canvas.drawBitmap(this.cardBackBitmap, x, y, null);
            x += gap;
        }
    }

    /**
     * Draws the top seat's card back, remaining count and rank icon while that seat still holds
     * cards and the title screen is not shown. The block starts at half the width plus a quarter
     * of MainUI's screenWidth.
     */
    void drawSeatScore(Canvas canvas, int seat, int x, int y, int gap) {
        int cardCount = MainUI.instance.GetCardCount(seat);
        int tempX = this.width / 2;

        if (MainUI.instance.song.backgroundIndex != -1) {
            this.textPaint.setColor(Color.WHITE);
            float textSize = this.cardHeight / 4;
            this.textPaint.setTextSize(textSize);
            this.countPaint.setColor(MainUI.instance.getResources().getColor(R.color.app_theme_gold));
            this.countPaint.setTextSize(textSize);
            String humanPointStr = "积分:" + MainUI.instance.scoreManager.getScore2();
            Rect rect = new Rect();
            // The score string is measured only so its height can place the count text twice that
            // height below y.
            this.textPaint.getTextBounds(humanPointStr, 0, humanPointStr.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();
            if (cardCount != 0) {
                x = this.width / 2;
                canvas.drawBitmap(this.cardBackBitmap, MainUI.instance.screenWidth / 4 + x, y, null);
                // The stored icon position is the x before the screenWidth / 4 shift, while the
                // bitmap itself is drawn with the shift.
                this.chuIconX = x;
                this.chuIconY = y;
                canvas.drawText(MainUI.instance.GetCardCount(seat) + "张", x + 10 + MainUI.instance.screenWidth / 4, y + (textHeight * 2), this.countPaint);
                // The rank icon sits one small card width to the right of the card back.
                canvas.drawBitmap(getRankIcon(MainUI.topPlayerRank), x + this.smallCardWidth * 1 + MainUI.instance.screenWidth / 4, y, null);
            }
        }
    }

    /**
     * Draws seat 3's three panel text lines and card info, or seat 1's card info only; other seats
     * draw nothing. Everything starts a third of the scaled card height below the given y.
     */
    void drawSideSeat(Canvas canvas, int seat, int originStartX, int originStartY, int gap) {
        originStartY = originStartY + this.cards[0].getHeight() / 3;
        int cardCount = MainUI.instance.GetCardCount(seat);

        if (MainUI.instance.song.backgroundIndex != -1) {
            if (seat != 1) {
                if (seat == 3) {
                    this.textPaint.setColor(Color.WHITE);
                    float textSize = this.cardHeight / 4;
                    this.textPaint.setTextSize(textSize);
                    this.countPaint.setColor(MainUI.instance.getResources().getColor(R.color.app_theme_gold));
                    this.countPaint.setTextSize(textSize);
                    String ptsString = "积分:" + MainUI.instance.scoreManager.getScore3();
                    Rect rect = new Rect();
                    this.textPaint.getTextBounds(ptsString, 0, ptsString.length(), rect);
                    int textWidth = rect.width();
                    int textHeight = rect.height();
                    // Each text line is placed below the previous one by that line's measured
                    // height, so the three lines stack whatever the text.
                    canvas.drawText(MainUI.instance.panel.thisPlayText, originStartX + 10, originStartY + this.smallCardHeight, this.textPaint);
                    this.textPaint.getTextBounds(MainUI.instance.panel.thisPlayText, 0, MainUI.instance.panel.thisPlayText.length(), this.nameTextRect);
                    canvas.drawText(MainUI.instance.panel.partnerPlayText, originStartX + 10, originStartY + this.smallCardHeight + this.nameTextRect.height(), this.textPaint);
                    this.textPaint.getTextBounds(MainUI.instance.panel.partnerPlayText, 0, MainUI.instance.panel.partnerPlayText.length(), this.valueTextRect);
                    canvas.drawText(MainUI.instance.panel.keyPlayText, originStartX + 10, originStartY + this.smallCardHeight + this.nameTextRect.height()
                            + this.valueTextRect.height(), this.textPaint);
                    this.textPaint.getTextBounds(MainUI.instance.panel.keyPlayText, 0, MainUI.instance.panel.keyPlayText.length(), this.extraTextRect);

                    // Card back and rank icon appear only while the seat holds cards. The icon is
                    // drawn a full small card height up and after the back, so it covers the
                    // back's upper half.
                    if (cardCount != 0) {
                        canvas.drawBitmap(this.cardBackBitmap, originStartX, originStartY - this.smallCardHeight / 2, null);
                        this.sideIconX = originStartX;
                        this.sideIconY = originStartY - this.smallCardHeight / 2;
                        canvas.drawBitmap(getRankIcon(MainUI.leftPlayerRank), originStartX, originStartY - this.smallCardHeight, null);
                        canvas.drawText(MainUI.instance.GetCardCount(seat) + "张", originStartX + 10, originStartY + textHeight, this.countPaint);
                    }
                }
            } else {
                // Seat 1 draws the same back, icon and count as seat 3 but no text lines, and it
                // does not record an icon position.
                this.textPaint.setColor(Color.WHITE);
                float textSize = this.cardHeight / 4;
                this.textPaint.setTextSize(textSize);
                this.countPaint.setColor(MainUI.instance.getResources().getColor(R.color.app_theme_gold));
                this.countPaint.setTextSize(textSize);
                String humanPointStr = "积分:" + MainUI.instance.scoreManager.getScore1();
                Rect rect = new Rect();
                this.textPaint.getTextBounds(humanPointStr, 0, humanPointStr.length(), rect);
                int textWidth = rect.width();
                int textHeight = rect.height();
                if (cardCount != 0) {
                    canvas.drawBitmap(this.cardBackBitmap, originStartX, originStartY - this.smallCardHeight / 2, null);
                    canvas.drawBitmap(getRankIcon(MainUI.rightPlayerRank), originStartX, originStartY - this.smallCardHeight, null);
                    canvas.drawText(MainUI.instance.GetCardCount(seat) + "张", originStartX + 10, originStartY + textHeight, this.countPaint);
                }
            }
        }
    }

    /**
     * Edges are excluded on all four sides. With a button at 772, 452 and size 266 by 133, x must
     * lie strictly between 772 and 1038.
     */
    private boolean isInside(Point origin, float x, float y) {
        return x > origin.x && x < origin.x + buttonSize.x && y > origin.y && y < origin.y + buttonSize.y;
    }

    /**
     * Handles the press. In state 20 it shows the continue dialog, and on the title screen it
     * checks the start area. State 18, and state 16 after a repaint, mark a button and begin drag
     * selection while the engine waits; other states ignore the press.
     */
    void onTouchDown(float x, float y) {
        pressedButton = -1;
        // Fractions of width and height, so the title-screen start area is the same at any screen
        // size. For example, on a 1600 by 900 screen a tap at 800, 750 gives 0.5 and 0.83, which
        // is inside.
        float relX = x / width;
        float relY = y / height;
        System.out.println("PutDown=MainUI.uiinstance.Lemon.iBgIndex=" + MainUI.instance.song.backgroundIndex);
        if (MainUI.instance.GetState() == 20) {
            // setCancelable(false) keeps the dialog open until a button is pressed. Continue runs
            // ManageSet, sets state 10 and schedules auto play after 500 ms; cancel only plays the
            // click effect.
            new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setCancelable(false)
                    .setMessage("继续游戏？")
                    .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainUI.instance.ManageSet();
                            MainUI.instance.song.playEffect(1);
                            MainUI.instance.SetState(10);
                            MainUI.instance.panel.scheduleAutoPlay(500);
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainUI.instance.song.playEffect(1);
                        }
                    }).show();
            return;
        }
        if (MainUI.instance.song.backgroundIndex == -1) {
            // Start area on the title screen, in fractions of the screen size
            if (relX > 0.41 && relX < 0.57 && relY > 0.75 && relY < 0.91) {
                System.out.println("你点击了开始");
                MainUI.gameStarted = true;
                MainUI.instance.WholeInit();
                MainUI.instance.song.setScene(7);
                MainUI.instance.InitData();
                MainUI.instance.song.start();
                // The background is loaded after the song setup calls, so it reads backgroundIndex
                // as they leave it.
                loadBackground();
                MainUI.instance.startMenu.setVisibility(View.GONE);
                MainUI.instance.panel.startGame();
            }
            return;
        }
        // State 16 repaints and falls through to the button and card checks. Any state other than
        // 16 or 18 stops here.
        int state = MainUI.instance.GetState();
        if (state == 16) {
            MainUI.instance.panel.invalidate();
        } else if (state != 18) {
            return;
        }
        if (MainUI.instance.IsWaiting()) {
            if (isInside(chuButtonPoint, x, y)) {
                // A press on the chu position stores 7 and a press on the pass position stores 6,
                // as the button drawing reads them.
                pressedButton = 7;
                MainUI.instance.panel.invalidate();
            }
            if (isInside(passButtonPoint, x, y)) {
                pressedButton = 6;
                MainUI.instance.panel.invalidate();
            }
            // selectCardAt is called even when a button was hit, so a press can both mark a
            // button and start a card drag.
            if (MainUI.instance.panel.selectCardAt(x, y)) {
                MainUI.instance.panel.invalidate();
            }
        }
    }

    /**
     * Shows a message dialog and clears the selection right away. show() does not wait for the
     * user, so the raised cards drop before the dialog is closed.
     */
    private void showTip(String message) {
        new AlertDialog.Builder(MainUI.instance).setTitle("友情提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainUI.instance.song.playEffect(1);
                    }
                }).show();
        selectedIndices.clear();
    }

    /**
     * Handles the release. The drag set is applied first, then the button under the finger acts
     * according to the engine state. It returns false on every path.
     */
    boolean onTouchUp(float x, float y) {
        System.out.println("PutUp==" + MainUI.instance.GetState());
        pressedButton = -1;
        if (MainUI.instance.panel.selectedIndexes.size() > 0) {
            // If the panel reports every dragged position as selectable, each one is toggled
            // through toggleSelect, which can trigger the two-card hint. Otherwise each is passed
            // to the panel's unselectCard. Either way the drag set is cleared afterwards.
            if (MainUI.instance.panel.areAllSelectable()) {
                for (Integer index : (Set<Integer>) MainUI.instance.panel.selectedIndexes) {
                    toggleSelect(index);
                }
            } else {
                for (Integer index : (Set<Integer>) MainUI.instance.panel.selectedIndexes) {
                    MainUI.instance.panel.unselectCard(index);
                }
            }
            MainUI.instance.panel.selectedIndexes.clear();
            MainUI.instance.panel.invalidate();
        }
        int state = MainUI.instance.GetState();
        if (state == 18) {
            // The position-to-action mapping follows swapButtons in the same way as the state 18
            // drawing, so the image shown at a position decides whether playTurn or onPassPressed
            // runs.
            if (isInside(chuButtonPoint, x, y)) {
                if (MainUI.instance.song.swapButtons) {
                    MainUI.instance.panel.playTurn();
                } else {
                    MainUI.instance.panel.onPassPressed();
                }
                return false;
            }
            if (isInside(passButtonPoint, x, y)) {
                if (MainUI.instance.song.swapButtons) {
                    MainUI.instance.panel.onPassPressed();
                } else {
                    MainUI.instance.panel.playTurn();
                }
                return false;
            }
        } else if (state == 16) {
            // Return-tribute flow: the selected bytes go to the engine through SetSelPokers,
            // SelectCanChu checks them, and only a result of 0 goes on to HUIgong.
            if (isInside(returnTributeButtonPoint, x, y)) {
                DebugLog.log("debug", "回贡按键===" + selectedIndices.size());
                collectSelectedCards();
                MainUI.instance.SetSelPokers(selectedCards, selectedIndices.size());
                // Results -4 to -1 each show a tip. Any nonzero result, including ones without a
                // message, clears the selection, repaints and stops.
                int result = MainUI.instance.SelectCanChu();
                if (result == -4) {
                    showTip("必须选择一张牌");
                } else if (result == -3) {
                    showTip("只能选择一张牌");
                } else if (result == -2) {
                    showTip("规则不对，必须小于10的牌");
                } else if (result == -1) {
                    showTip("出乱了");
                }
                if (result != 0) {
                    selectedIndices.clear();
                    MainUI.instance.panel.invalidate();
                    return false;
                }
                MainUI.instance.HUIgong(0, 0, selectedCards);
                // The exchange animation runs only when exactly one card is selected.
                // exchangeCount 2 animates two cards and 1 animates one; other values leave the
                // selection in place.
                if (selectedIndices.size() == 1) {
                    int mode = MainUI.instance.panel.exchangeCount;
                    if (mode == 2) {
                        DebugLog.log("debug", "回贡按键==doublepeople=2");
                        int[] to = new int[2];
                        int[] from = new int[2];
                        MainUI.instance.GetForm(from);
                        for (int i = 0; i < 2; i++) {
                            DebugLog.log("formh==", "" + from[i]);
                        }
                        MainUI.instance.GetTo(to);
                        for (int i = 0; i < 2; i++) {
                            DebugLog.log("toh==", "" + to[i]);
                        }
                        // GetPoker fills four bytes that are turned into the two animated card
                        // images.
                        byte[] pokers = new byte[4];
                        MainUI.instance.GetPoker(pokers);
                        // For the pair 0 and 2 the images follow to[0] and to[1]. For the pair 1
                        // and 3 they always come from entries 1 and 3, in that order, whichever
                        // way to lists them.
                        if (to[0] == 0 && to[1] == 2 || to[0] == 2 && to[1] == 0) {
                            int firstImg = MainUI.instance.GetImgIndex(pokers[to[0]]);
                            MainUI.instance.cardBitmaps[0] = MainUI.instance.panel.cardTable.cards[firstImg];
                            int secondImg = MainUI.instance.GetImgIndex(pokers[to[1]]);
                            MainUI.instance.cardBitmaps[1] = MainUI.instance.panel.cardTable.cards[secondImg];
                        }
                        if (to[0] == 1 && to[1] == 3 || to[0] == 3 && to[1] == 1) {
                            int firstImg = MainUI.instance.GetImgIndex(pokers[1]);
                            MainUI.instance.cardBitmaps[0] = MainUI.instance.panel.cardTable.cards[firstImg];
                            int secondImg = MainUI.instance.GetImgIndex(pokers[3]);
                            MainUI.instance.cardBitmaps[1] = MainUI.instance.panel.cardTable.cards[secondImg];
                        }
                        MainUI.instance.resetCoords();
                        // An entry of 255 in from or to skips that card's move coordinates.
                        if (from[0] != 255 && to[0] != 255) {
                            MainUI.instance.setMoveAnimCoords(to[0], from[0]);
                        }
                        if (from[1] != 255 && to[1] != 255) {
                            MainUI.instance.setMoveAnimCoordsAlt(to[1], from[1]);
                        }
                        MainUI.instance.panel.invalidate();
                        MainUI.instance.delayHandler.post(MainUI.instance.twoCardAnimRunnable);
                        // exchangeCount is reset and SetMExchange called only after the runnable is
                        // posted, so these run before the posted runnable.
                        MainUI.instance.panel.exchangeCount = 0;
                        MainUI.instance.SetMExchange();
                        selectedIndices.clear();
                    } else if (mode == 1) {
                        // The one-card case sets the animated image from the card just chosen, and
                        // only when to[0] is 0.
                        DebugLog.log("debug", "回贡按键==doublepeople=1");
                        int[] to = new int[2];
                        int[] from = new int[2];
                        MainUI.instance.GetForm(from);
                        for (int i = 0; i < 2; i++) {
                            DebugLog.log("formh==", "" + from[i]);
                        }
                        MainUI.instance.GetTo(to);
                        for (int i = 0; i < 2; i++) {
                            DebugLog.log("toh==", "" + to[i]);
                        }
                        MainUI.instance.resetCoords();
                        if (from[0] != 255 && to[0] != 255) {
                            MainUI.instance.setMoveAnimCoords(to[0], from[0]);
                        }
                        if (from[1] != 255 && to[1] != 255) {
                            MainUI.instance.setMoveAnimCoordsAlt(to[1], from[1]);
                        }
                        MainUI.instance.panel.invalidate();
                        if (to[0] == 0) {
                            int img = MainUI.instance.GetImgIndex(selectedCards[0]);
                            MainUI.instance.cardBitmaps[0] = MainUI.instance.panel.cardTable.cards[img];
                        }
                        MainUI.instance.delayHandler.post(MainUI.instance.oneCardAnimRunnable);
                        MainUI.instance.panel.exchangeCount = 0;
                        MainUI.instance.SetMExchange();
                        selectedIndices.clear();
                    }
                }
                return false;
            }
        } else if (state == 15) {
            // In state 15 the tribute button only logs the selection size.
            if (isInside(tributeButtonPoint, x, y)) {
                DebugLog.log("debug", "进贡按键===" + selectedIndices.size());
            }
        }
        return false;
    }

    /**
     * Copies the selected hand bytes into selectedCards in selection order, not hand order:
     * selection 5 then 2 puts handCards[5] first.
     */
    void collectSelectedCards() {
        selectedCount = selectedIndices.size();
        for (int i = 0; i < selectedCount; i++) {
            selectedCards[i] = handCards[selectedIndices.get(i)];
        }
    }

    /**
     * Replaces the selection with the hint positions from GetTiShiIndex. The 32-slot array bounds
     * how many positions the engine can return.
     */
    void applyHint() {
        int[] hint = new int[32];
        int count = MainUI.instance.GetTiShiIndex(hint);
        selectedIndices.clear();
        for (int i = 0; i < count; i++) {
            selectedIndices.add(hint[i]);
        }
    }
}
