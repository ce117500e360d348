/*
 * Hosts the card table and drives a four-seat game. Drawing, layout and tap handling go to a
 * CardTableView, and drags add cards to a selection set. processState is a state machine keyed on
 * MainUI's state number: 10 deals, 15 runs the tribute, 16 the return tribute, 18 the play and 20
 * the settlement. scheduleAutoPlay posts autoPlayTask to run processState again after a delay,
 * which keeps computer turns flowing. On the human's turn the waiting flag is set and the loop
 * stops until playTurn or onPassPressed accepts a move and reschedules it. Game state is shared
 * through the MainUI.instance singleton and the fields of cardTable.
 */
package com.lemon.play.guandan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.store.DebugLog;
import app.store.ScoreManager;

public class PanelView extends View {

    int flag = 0;
    /**
     * Cleared after each deal and set when the settlement state (20) is processed.
     */
    public boolean animating = false;
    /**
     * Folder that dumpCards writes into, built from the external storage root when the class
     * loads.
     */
    private static final String downloadDir=Environment.getExternalStorageDirectory()+"/download_test/";
    /**
     * Carries the game loop: each scheduleAutoPlay call posts autoPlayTask here, and the task
     * calls processState once.
     */
    Handler delayHandler = new Handler();
    Runnable autoPlayTask = new Runnable() {
        public void run() {
            processState();
        }
    };
    Handler refreshHandler = new Handler();

    /**
     * Switches the game to the play state (18) and redraws the view.
     */
    Runnable resumeTask = new Runnable() {
        public void run() {
            MainUI.instance.SetState(18);
            PanelView.this.invalidate();
        }
    };
    public int pendingIndex = 0;
    /**
     * Indexes of cards picked by dragging, as Integer values; addSelectedIndex keeps repeats out
     * and areAllSelectable checks every entry.
     */
    public Set selectedIndexes = new HashSet();
    public int selectedIndex = -1;
    /**
     * The three "plays" labels are rebuilt on each deal from cardLabel and the rank indexes that
     * MainUI reports.
     */
    String thisPlayText;
    String partnerPlayText;
    String keyPlayText;

    /**
     * Owns the card geometry, bitmaps and the selectedIndices list; every hit test and draw in
     * this view reads it.
     */
    public CardTableView cardTable;

    /**
     * Only creates the table here; its layout is set later in onSizeChanged, once the view size is
     * known.
     */
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardTable = new CardTableView();
    }

    /**
     * Copied from MainUI.getDealSeed after every deal.
     */
    public long dealSeed;

    /**
     * Masks each byte with 0xFF so negative bytes print as unsigned, pads to two digits and adds
     * "0x" and a comma. For example, byte -1 gives "0xFF," and byte 10 gives "0x0A,". An empty
     * array gives an empty string.
     */
    public static final String toHexList(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() < 2)
                hex = "0" + hex;
            sb.append("0x" + hex.toUpperCase() + ",");
        }
        return sb.toString();
    }

    /**
     * Returns true only when the index was not yet present, so selectCardAt can play the pick
     * sound once per newly covered card.
     */
    public boolean addSelectedIndex(int index) {
        for (Iterator it = selectedIndexes.iterator(); it.hasNext(); ) {
            if (index == ((Integer)it.next()).intValue() )
                return false;
        }
        selectedIndexes.add(index);//判断selectedIndexes数组中是否有index, 如果有 则 不添加
        return true;
    }

    /**
     * Keeps selectedIndices free of duplicates with a linear scan.
     */
    public void addPlayedIndex(int index) {
        for (int i = 0; i < this.cardTable.selectedIndices.size(); i++) {
            if (( (Integer) this.cardTable.selectedIndices.get(i)).intValue() == index)
                return;
        }
        // Boxed explicitly so the list holds Integer objects, which the scan above casts back.
        this.cardTable.selectedIndices.add(Integer.valueOf(index));
    }

    /**
     * Hit-tests the hand's two rows and records the card under the point. Returns true whenever
     * the point falls inside a row, even if that card was already selected. Each row's span runs
     * from leftX + offset to the last card's full width; earlier cards are hit only on their
     * visible gap-wide strip.
     */
    public boolean selectCardAt(float x, float y) {
        int cardCount =  this.cardTable.bottomRowCount;
        int cardGap = this.cardTable.bottomRowGap;
        int cardWidth = this.cardTable.cardWidth;
        int cardHeight = this.cardTable.cardHeight;
        // bottom row of the hand: indexes follow the top row's cards
        if ((x >= this.cardTable.leftX + this.cardTable.bottomRowOffset)
                && (x <= this.cardTable.leftX + this.cardTable.bottomRowOffset + cardGap * (cardCount - 1) + cardWidth)
                && (y <= this.cardTable.bottomRowY + cardHeight) && (y >= this.cardTable.bottomRowY)) {
            // The row is drawn from bottomRowOffset + leftX, and the column is counted from there.
            // Java integer division truncates toward zero. For example, with
            // a gap of 20 and an offset of 45, this gives column 2.
            int i = (int)x - this.cardTable.bottomRowOffset - this.cardTable.leftX;
            cardCount = i / cardGap;
            // The last card is wider than one gap, so points on its right part divide past the
            // end. Example: gap 20, width 50, 5 cards gives a 130-pixel span; x = 125 gives 6,
            // clamped to 4.
            if (cardCount > this.cardTable.bottomRowCount - 1)
                cardCount = this.cardTable.bottomRowCount - 1;
            // Bottom-row indexes follow the top row. With topRowCount 14 and column 3, the index
            // is 17. The sound plays only on a new selection, so dragging back over a selected
            // card stays silent.
            if (addSelectedIndex(this.cardTable.topRowCount + cardCount))
                MainUI.instance.song.playEffect(3);
            return true;
        }

        // The locals are reused for the top row, whose indexes start at 0. Its vertical band ends
        // at bottomRowY, so where the rows overlap the bottom row was already tested first and
        // wins.
        cardCount = this.cardTable.topRowCount;
        cardGap = this.cardTable.topRowGap;

        if ((x >= this.cardTable.leftX + this.cardTable.topRowOffset)
                && (x <= this.cardTable.leftX + this.cardTable.topRowOffset + cardGap * (cardCount - 1) + cardWidth)
                && (y <= this.cardTable.bottomRowY) && (y >= this.cardTable.topRowY)) {
            int i = (int) x - this.cardTable.topRowOffset - this.cardTable.leftX;
            cardCount = i / cardGap;
            if (cardCount > this.cardTable.topRowCount - 1)
                cardCount = this.cardTable.topRowCount - 1;
            if (addSelectedIndex(cardCount))
                MainUI.instance.song.playEffect(3);
            return true;
        }
        return false;
    }

    /**
     * Drag selection works only in states 11, 12, 16 and 18; the view redraws only when the point
     * hit a row.
     */
    public void onTouchMove(float x, float y) {
        int i = MainUI.instance.GetState();
        if ((i == 11) || (i == 12) || (i == 16) || (i == 18))
            if (selectCardAt(x, y))
                invalidate();
    }

    /**
     * Handles the human's play button. It does nothing unless the game is in the play state and
     * waiting on the human. The selection is passed to MainUI, and PeopleCanChu's result code
     * picks the branch.
     */
    void playTurn() {
        if (MainUI.instance.GetState() != 18)
            return;
        if (!MainUI.instance.IsWaiting())
            return;
        try{
            // If gathering the selected cards throws, the selection is emptied, so the turn is
            // treated like an empty pick.
            this.cardTable.collectSelectedCards();
        }
        catch(Exception e){
            this.cardTable.selectedIndices.clear();
        }

        // An empty pick with a hint available applies the hint and redraws instead of submitting
        // anything; the player stays waiting.
        if ((this.cardTable.selectedIndices.size() == 0) && (MainUI.instance.GetTiShi()))
        {
            this.cardTable.applyHint();
            MainUI.instance.panel.invalidate();
            return;
        }
        MainUI.instance.SetSelPokers(this.cardTable.selectedCards, this.cardTable.selectedCount);
        int i = MainUI.instance.PeopleCanChu();
        // A -5 result sends the turn through ChuPai2_Guo, stops waiting and restarts the computer
        // loop after one second.
        if (i == -5)
        {
            MainUI.instance.ChuPai2_Guo();
            MainUI.instance.SetIsWaiting(false);
            scheduleAutoPlay(1000);
        }
        else if (i == -1)
        {
            // For -1, -2 and -3 an alert explains the refusal. Waiting stays set, so the player
            // can pick again; the button only plays sound effect 1.
            new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage("出乱了哦！").setPositiveButton("确定",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainUI.instance.song.playEffect(1);
                        }
                    }).show();
        }
        else if (i == -2)
        {
            new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage("没按规则出！").setPositiveButton("确定",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainUI.instance.song.playEffect(1);
                        }
                    }).show();
        }
        else if (i == -3)
        {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    MainUI.instance.song.playEffect(1);
                }
            };
            new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage("太小了！").setPositiveButton("确定", listener).show();
        }
        else if (i == -4)
        {
            MainUI.instance.delayHandler.post(MainUI.instance.cannotPlayEffect);
        }
        else if (i == 0)
        {
            // Result 0 accepts the move. Waiting is cleared before ChuPai2 commits it, so a second
            // tap cannot submit again.
            MainUI.instance.SetIsWaiting(false);
            i = MainUI.instance.ChuPai2();
            // ChuPai2 results 0, 1 and 2 end the hand: the play is announced, the round is settled
            // with a new four-slot array, and the state moves to 20 without rescheduling the loop.
            if ((i == 1) || (i == 0) || (i == 2))
            {
                if (MainUI.instance.song.voiceEnabled)
                    this.cardTable.reportChuByType(0, MainUI.instance.song.player0Voice);
                int[] rankings = new int[4];
                MainUI.instance.scoreManager.settleRound(rankings);
                MainUI.instance.SetState(20);
            }
            else if (i == 11)
            {
                int j = MainUI.instance.GetChuType(0);
                if (!MainUI.instance.song.voiceEnabled)
                {
                    // Without voice, the play type picks a visual effect: 86–89 and 91–93 post
                    // bombEffect, while 99, 95 and 90 post their own effects. With voice,
                    // reportChuByType is used instead.
                    if ((j == 93) || (j == 92) || (j == 91) || (j == 89) || (j == 88) || (j == 87) || (j == 86))
                        MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                    if (j == 99)
                        MainUI.instance.delayHandler.post(MainUI.instance.chuType99Effect);
                    if (j == 95)
                        MainUI.instance.delayHandler.post(MainUI.instance.chuType95Effect);
                    if (j == 90)
                        MainUI.instance.delayHandler.post(MainUI.instance.chuType90Effect);
                }
                // Marks seat 0 as the last mover before the loop resumes, so the next processState
                // knows who just played.
                MainUI.instance.SetJustOperaterIndex(0);
                if (MainUI.instance.song.voiceEnabled)
                    this.cardTable.reportChuByType(0, MainUI.instance.song.player0Voice);
                scheduleAutoPlay(1000);
            }
            // Runs for every accepted move, whatever ChuPai2 returned, so the hand always starts
            // unselected afterwards.
            this.cardTable.clearSelected();
            invalidate();
        }
    }

    /**
     * Maps a rank number to its face: 1 and 14 both give "A", 11–13 give J, Q and K, and other
     * values below 11 give their digits. Values above 14 give an empty string.
     */
    public String cardLabel(int value) {
        String label = "";
        if (value == 1)
            label = "A";
        else if (value < 11)
            label = String.valueOf(value);
        else {
            switch (value) {
                case 14:
                    label = "A";
                    break;
                case 13:
                    label = "K";
                    break;
                case 12:
                    label = "Q";
                    break;
                case 11:
                    label = "J";
                    break;
            }
        }
        return label;
    }
    /**
     * Counts the return-tribute pairs found in state 16; it is reset to 0 after the matching
     * animation is posted.
     */
    int exchangeCount = 0;
    boolean noExchange = false;
    public boolean gameOver = false;
    public int rankOne = 1;
    public int rankTwo = 1;
    public int rankThree = 1;
    public int rankFour = 1;

    /**
     * One buffer per seat, filled by GetCards right after each deal.
     */
    byte[] seatCards0 = new byte[36];
    byte[] seatCards1 = new byte[36];
    byte[] seatCards2 = new byte[36];
    byte[] seatCards3 = new byte[36];

    /**
     * Advances the game by one step for the current MainUI state. Several branches call it again
     * at once instead of waiting, and the others reschedule it through scheduleAutoPlay. It hides
     * the start button on every call.
     */
    void processState() {
        int i = MainUI.instance.GetState();
        MainUI.instance.startButton.setVisibility(View.GONE);
        System.out.println("Goon获取状态=" + i);

        if (i == 18)  //出牌
        {
            // ChuPai makes one move and returns a code: 0–3 end the hand, 10 is the human's turn,
            // 11 is a play, 12 is a pass and 13 asks for another step right away.
            int j = MainUI.instance.ChuPai();
            DebugLog.log("", "rr===============" + j);
            if ((j == 1) || (j == 0) || (j == 2) || (j == 3))
            {
                if (MainUI.instance.song.voiceEnabled)
                {
                    // The voice line is chosen by the seat that made the final move.
                    j = MainUI.instance.GetJustOperaterIndex();
                    switch (j)
                    {
                        case 0:
                            this.cardTable.reportChuByType(0, MainUI.instance.song.player0Voice);
                            break;
                        case 1:
                            this.cardTable.reportChuByType(1, MainUI.instance.song.player1Voice);
                            break;
                        case 2:
                            this.cardTable.reportChuByType(2, MainUI.instance.song.player2Voice);
                            break;
                        case 3:
                            this.cardTable.reportChuByType(3, MainUI.instance.song.player3Voice);
                            break;
                    }
                }
                int[] rankings = new int[4];
                MainUI.instance.scoreManager.settleRound(rankings);
                MainUI.instance.SetState(20);
                ScoreManager scoreManager = MainUI.instance.scoreManager;
                // Snapshots the score after settling, so totalScore reflects this hand's result.
                scoreManager.totalScore = scoreManager.getScore();
                invalidate();
            }
            else if (j == 10)
            {
                // The human's turn. Waiting is set at once and then re-derived from the hand: a
                // player with no cards left is not kept waiting.
                MainUI.instance.SetIsWaiting(true);
                DebugLog.log("", "rr==剩余牌数=MainUI.instance.GetCardCount(0)============" + MainUI.instance.GetCardCount(0));

                if(MainUI.instance.GetCardCount(0)==0)
                    MainUI.instance.SetIsWaiting(false);
                else  MainUI.instance.SetIsWaiting(true);

                if ((MainUI.instance.song.autoHint) && (MainUI.instance.GetTiShi()))
                    this.cardTable.applyHint();

                DebugLog.log("", "rr==MainUI.instance.GetCurMaxIndex())===="+"最大========"+MainUI.instance.GetCurMaxIndex());
                // With an empty hand and seat 0 holding the current lead, the table is cleared,
                // MainUI advances to the next order, and the step runs again immediately. Without
                // this the loop would stall, since nobody can act for seat 0.
                if ((MainUI.instance.GetCardCount(0)==0) && MainUI.instance.GetCurMaxIndex()==0)
                {
                    MainUI.instance.Mpokerlistclean();
                    MainUI.instance.SetSysvalue();
                    processState();
                    DebugLog.log("", "最大，设置下个顺序");
                    return;
                }
                invalidate();
            }
            else if (j == 11)
            {
                j = MainUI.instance.GetJustOperaterIndex();
                // -1 means no seat is recorded as the last mover, so there is nothing to announce
                // and the next step runs at once.
                if (MainUI.instance.GetJustOperaterIndex() == -1)
                    processState();
                else
                {
                    int k = MainUI.instance.GetChuType(j);

                    if (!MainUI.instance.song.voiceEnabled)
                    {
                        if ((k == 93) || (k == 92) || (k == 91) || (k == 89) || (k == 88) || (k == 87) || (k == 86))
                        {
                            MainUI.instance.delayHandler.post(MainUI.instance.bombEffect);
                        }
                        if (k == 95)
                            MainUI.instance.delayHandler.post(MainUI.instance.chuType95Effect);

                        if (k == 90)
                            MainUI.instance.delayHandler.post(MainUI.instance.chuType90Effect);
                    }
                    if (j == 0)
                    {
                        Log.v("debug","出牌当前操作者==剩余======"+MainUI.instance.GetCardCount(0));
                        if (MainUI.instance.song.voiceEnabled)
                            this.cardTable.reportChuByType(0, MainUI.instance.song.player0Voice);
                    }
                    else if (j == 1)
                    {
                        if (MainUI.instance.song.voiceEnabled)
                            this.cardTable.reportChuByType(1, MainUI.instance.song.player1Voice);
                    }
                    else if (j == 2)
                    {
                        if (MainUI.instance.song.voiceEnabled)
                            this.cardTable.reportChuByType(2, MainUI.instance.song.player2Voice);
                    }
                    else if (j == 3)
                    {
                        if (MainUI.instance.song.voiceEnabled)
                            this.cardTable.reportChuByType(3, MainUI.instance.song.player3Voice);
                    }
                    // Reset so the same play is not announced again. The delay stretches to 1.5 s
                    // once the human's hand is empty, because the rest of the game then runs
                    // without them.
                    MainUI.instance.SetJustOperaterIndex(-1);
                    if (MainUI.instance.GetCardCount(0) > 0)
                        scheduleAutoPlay(1000);
                    else
                        scheduleAutoPlay(1500);
                    invalidate();
                }
            }
            else if (j == 12) //不要
            {
                j = MainUI.instance.GetJustOperaterIndex();
                DebugLog.log("", "不要刚操作过的者========="+j);
                // Math.round(random × 3) yields 0–3 with the ends half as likely: 0 and 3 each
                // about 1/6, 1 and 2 each about 1/3. The clip number passed on is 1–4.
                int k = (int)Math.round(Math.random()*3);
                if (j == -1)
                {
                    processState();
                }
                else if (j == 0)
                {
                    // Seat 0's pass is voiced whenever it still holds cards. The voice flag only
                    // picks which voice set is played.
                    if (MainUI.instance.GetCardCount(0) > 0){
                        if (MainUI.instance.song.player0Voice)
                            MainUI.instance.song.playPassVoice(k+1);
                        else
                            MainUI.instance.song.playPassVoiceAlt(k+1);
                        MainUI.instance.SetJustOperaterIndex(-1);
                        scheduleAutoPlay(1000);
                        invalidate();
                    }
                    else
                    {
                        processState();
                    }
                }
                else if (j == 1)
                {
                    // A seat with cards left voices its pass (when voice is on) and waits one
                    // second. A seat whose hand is empty is skipped straight to the next step.
                    if (MainUI.instance.GetCardCount(1) > 0){
                        if (MainUI.instance.song.voiceEnabled)
                        {
                            if (MainUI.instance.song.player1Voice)
                                MainUI.instance.song.playPassVoice(k+1);
                            else
                                MainUI.instance.song.playPassVoiceAlt(k+1);
                        }
                        MainUI.instance.SetJustOperaterIndex(-1);
                        scheduleAutoPlay(1000);
                        invalidate();
                    }
                    else
                    {
                        MainUI.instance.SetJustOperaterIndex(-1);
                        processState();
                    }
                }
                else if (j == 2)
                {
                    if (MainUI.instance.GetCardCount(2) > 0){
                        if (MainUI.instance.song.voiceEnabled)
                        {
                            if (MainUI.instance.song.player2Voice)
                                MainUI.instance.song.playPassVoice(k+1);
                            else
                                MainUI.instance.song.playPassVoiceAlt(k+1);
                        }
                        MainUI.instance.SetJustOperaterIndex(-1);
                        scheduleAutoPlay(1000);
                        invalidate();
                    }
                    else
                    {
                        MainUI.instance.SetJustOperaterIndex(-1);
                        processState();
                    }
                }
                else if (j == 3)
                {
                    if (MainUI.instance.GetCardCount(3) > 0){
                        if (MainUI.instance.song.voiceEnabled)
                        {
                            if (MainUI.instance.song.player3Voice)
                                MainUI.instance.song.playPassVoice(k+1);
                            else
                                MainUI.instance.song.playPassVoiceAlt(k+1);
                        }
                        MainUI.instance.SetJustOperaterIndex(-1);
                        scheduleAutoPlay(1000);
                        invalidate();
                    }
                    else
                    {
                        MainUI.instance.SetJustOperaterIndex(-1);
                        processState();
                    }
                }
            }
            else if (j == 13)
            {
                processState();
            }
            return;
        }
        else if (i == 10) //发牌
        {
            // Rank indexes of 14 and above wrap back to 2 first. After that the key rank is
            // replaced by this side's or the partner side's rank, depending on mWinFlag.
            if (MainUI.instance.mKeyIndex() >= 14)
                MainUI.instance.SetmKeyIndex(2);

            DebugLog.log("debug",MainUI.instance.mThisIndex()+"="+MainUI.instance.mParterIndex()+"="+MainUI.instance.mKeyIndex());

            if (MainUI.instance.mWinFlag() == 1)
                MainUI.instance.SetmKeyIndex( MainUI.instance.mThisIndex());
            else
                MainUI.instance.SetmKeyIndex(MainUI.instance.mParterIndex());

             thisPlayText = "本家打："+cardLabel(MainUI.instance.mThisIndex());
             partnerPlayText = "对家打："+cardLabel(MainUI.instance.mParterIndex());
             keyPlayText = "本轮打："+cardLabel(MainUI.instance.mKeyIndex());

            DebugLog.log("debug",MainUI.instance.mThisIndex()+"="+MainUI.instance.mParterIndex()+"="+MainUI.instance.mKeyIndex());
            DebugLog.log("debug",thisPlayText+"="+partnerPlayText+"="+keyPlayText);

            // Must run after mWinFlag was read above, since the key rank for this deal depends on
            // the old flag.
            MainUI.instance.setWinFlag();

            this.cardTable.clearSelected();
            MainUI.instance.Clear();

            // Clear, then PutCard, then GetCards: the old hands are emptied, new ones dealt, and
            // each seat's copy is read into its buffer.
            MainUI.instance.PutCard();

            MainUI.instance.GetCards(0, seatCards0);
            MainUI.instance.GetCards(1, seatCards1);
            MainUI.instance.GetCards(2, seatCards2);
            MainUI.instance.GetCards(3, seatCards3);

            dealSeed = MainUI.instance.getDealSeed();

            MainUI.instance.panel.animating = false;
            // A result other than 255 means a tribute must happen before play, so the next step
            // goes to state 15. Otherwise the state is left as MainUI set it.
            if(MainUI.instance.GetmpkResult()!=255)
                MainUI.instance.SetState(15);
            invalidate();
            scheduleAutoPlay(1000);
        } else if (i == 15)//进贡，还贡
        {
            // State 15 works with two tribute pairs, form[k] giving to[k]. A value of 255 in
            // either array marks that slot as unused, as every check below treats it.
            byte[] tributeForm = new byte[4];
            int[] form = new int[2];
            MainUI.instance.GetForm(form);
            for(int i1=0;i1<2;i1++)
                DebugLog.log("form==",""+form[i1]);
            // The form values are logged before and after JINgong, because the tribute call can
            // change them.
            MainUI.instance.JINgong(0,0, tributeForm);
            invalidate();
            MainUI.instance.GetForm(form);
            for(int i1=0;i1<2;i1++)
                DebugLog.log("form==",""+form[i1]);
            int[] to = new int[2];
            MainUI.instance.GetTo(to);
            for(int i1=0;i1<2;i1++)
                DebugLog.log("to==",""+to[i1]);

            // Puts the last touch point at the bottom centre, one card height up.
            MainUI.instance.panel.cardTable.lastTouchX=MainUI.instance.panel.cardTable.rightX/2;
            MainUI.instance.panel.cardTable.lastTouchY=MainUI.instance.panel.cardTable.bottomY- MainUI.instance.panel.cardTable.cardHeight;

            // With both slots empty there is no tribute: the no-exchange notice is shown and the
            // start animation runs after 3 s. No further step is scheduled from here.
            if((((form[0]==255)&&(to[0]==255)))&&((form[1]==255)&&(to[1]==255)))
            {
                MainUI.instance.tributeType=3;
                MainUI.instance.delayHandler.post(MainUI.instance.tributeEffect);
                noExchange=true;
                MainUI.instance.scheduleStartAnim(3000);
                return;
            }

            MainUI.instance.tributeType=1;
            MainUI.instance.delayHandler.post(MainUI.instance.tributeEffect);

            MainUI.instance.resetCoords();

            int animNum=0;

            // Each live pair gets its own move path, and animNum counts them to pick the one-card
            // or two-card animation.
            if(((form[0]!=255)&&(to[0]!=255)))
            {
                animNum++;
                MainUI.instance.setMoveAnimCoords(form[0],to[0]);
            }

            if(((form[1]!=255)&&(to[1]!=255)))
            {
                animNum++;
                MainUI.instance.setMoveAnimCoordsAlt(form[1],to[1]);
            }

            byte[] card=new byte[4];

            // GetPoker fills one tribute card per seat, so card[seat] is the card for that seat.
            MainUI.instance.GetPoker(card);

            // Both card images are set only when the two receivers are partners, seats 0 and 2 or
            // seats 1 and 3.
            if(((to[0]==0)&&(to[1]==2))||((to[0]==2)&&(to[1]==0)))
            {
                int cardRank=MainUI.instance.GetImgIndex(card[to[0]]);
                int cardRank2=MainUI.instance.GetImgIndex(card[to[1]]);
                MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[cardRank];
                MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cards[cardRank2];
            }

            if(((to[0]==1)&&(to[1]==3))||((to[0]==3)&&(to[1]==1)))
            {
                int cardRank=MainUI.instance.GetImgIndex(card[to[0]]);
                int cardRank2=MainUI.instance.GetImgIndex(card[to[1]]);
                MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[cardRank];
                MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cards[cardRank2];
            }

            if(animNum==2)
                MainUI.instance.delayHandler.post(MainUI.instance.twoCardAnimRunnable);
            else if(animNum==1)
            {
                // With a single pair, the image comes from the card of the seat stored in
                // ScoreManager.seatRanks[3].
                int cardRank=MainUI.instance.GetImgIndex(card[ScoreManager.seatRanks[3]]);
                MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[cardRank];
                MainUI.instance.delayHandler.post(MainUI.instance.oneCardAnimRunnable);
            }
        } else if (i == 16)//回贡
        {
            DebugLog.log("回贡==","");

            // The return tribute reuses form and to, with the animation running backwards, from
            // each receiver to its giver.
            MainUI.instance.tributeType=2;
            MainUI.instance.delayHandler.post(MainUI.instance.tributeEffect);

            int[] form = new int[2];
            MainUI.instance.GetForm(form);
            for(int i1=0;i1<2;i1++)
                DebugLog.log("formh==",""+form[i1]);
            int[] to = new int[2];
            MainUI.instance.GetTo(to);
            for(int i1=0;i1<2;i1++)
                DebugLog.log("toh==",""+to[i1]);

            exchangeCount = 0;
            if ((form[0] != 255) && (to[0] != 255)){
                exchangeCount++;
            }
            if ((form[1] != 255) && (to[1] != 255)){
                exchangeCount++;
            }

            // If seat 0 is among the receivers, the human must choose the card to return: the game
            // only waits, and no animation or HUI call runs here.
            if ((to[0] == 0) || (to[1] == 0)){
                MainUI.instance.SetIsWaiting(true);
            }
            else {

                MainUI.instance.resetCoords();

                if(((form[0]!=255)&&(to[0]!=255)))
                    MainUI.instance.setMoveAnimCoords(to[0],form[0]);

                if(((form[1]!=255)&&(to[1]!=255)))
                    MainUI.instance.setMoveAnimCoordsAlt(to[1],form[1]);

                // HUI performs the computer seats' return before the animation is posted.
                MainUI.instance.HUI();
                invalidate();
                if (exchangeCount == 2) {
                    DebugLog.log("debug","回贡==doublepeople=2");
                    byte[] cardPile = new byte[4];
                    MainUI.instance.GetPoker(cardPile);
                    try{
                        if(((to[0]==0)&&(to[1]==2))||((to[0]==2)&&(to[1]==0))) {
                            int r1 = MainUI.instance.GetImgIndex(cardPile[ to[0]]);
                            int r2 = MainUI.instance.GetImgIndex(cardPile[ to[1]]);
                            MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[r1];
                            MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cards[r2];
                        }

                        if(((to[0]==1)&&(to[1]==3))||((to[0]==3)&&(to[1]==1))) {
                            int r1 = MainUI.instance.GetImgIndex(cardPile[ to[0]]);
                            int r2 = MainUI.instance.GetImgIndex(cardPile[ to[1]]);
                            MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[r1];
                            MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cards[r2];
                        }


                    }catch(Exception e){
                        // If any lookup fails, for example an index out of range, both images fall
                        // back to the card back so the animation still has something to draw.
                        MainUI.instance.cardBitmaps[0]=MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cardBackBitmap;
                    }
                    MainUI.instance.delayHandler.post(MainUI.instance.twoCardAnimRunnable);
                    exchangeCount = 0;
                } else if (exchangeCount == 1) {
                    DebugLog.log("debug","回贡==doublepeople=1");
                    try{
                        byte[] temp = new byte[4];
                        MainUI.instance.GetPoker(temp);
                        // In the single-pair case the image always comes from slot 0's receiver.
                        int r= MainUI.instance.GetImgIndex(temp[ to[0]]);
                        MainUI.instance.cardBitmaps[0]=MainUI.instance.panel.cardTable.cards[r];
                    }catch(Exception e){
                        MainUI.instance.cardBitmaps[0]=MainUI.instance.cardBitmaps[1]=MainUI.instance.panel.cardTable.cardBackBitmap;
                    }
                    MainUI.instance.delayHandler.post(MainUI.instance.oneCardAnimRunnable);
                    exchangeCount = 0;
                }
                // Runs after either animation branch, and also when no pair was counted.
                MainUI.instance.SetMExchange();
            }
        }
        else if (i == 20) //结算
        {
            // Settlement only plays sound effect 1 and sets animating; it schedules no further
            // step.
            MainUI.instance.song.playEffect(1);
            MainUI.instance.panel.animating = true;
        }
    }

    /**
     * The human's pass button, guarded like playTurn. ChuPai2_Guo returns false when a pass is not
     * allowed, and the player stays waiting.
     */
    void onPassPressed() {
        if (MainUI.instance.GetState() != 18)
            return;
        if (!MainUI.instance.IsWaiting())
            return;
        if(MainUI.instance.ChuPai2_Guo()){
            MainUI.instance.SetIsWaiting(false);
            this.cardTable.clearSelected();
            if (MainUI.instance.song.voiceEnabled) {
                System.out.println("不要按钮调用");
                // Same pass-voice draw as in processState: one of clips 1–4, with the middle two
                // more likely.
                int k = (int)Math.round(Math.random()*3);
                if (MainUI.instance.song.player0Voice)
                    MainUI.instance.song.playPassVoice(k+1);
                else
                    MainUI.instance.song.playPassVoiceAlt(k+1);
            }
            // Recording seat 0 as the last mover lets the next step know that the human just
            // passed.
            MainUI.instance.SetJustOperaterIndex(0);
            invalidate();
            scheduleAutoPlay(1000);
        }
         else {
             // A refused pass shows an alert, and the turn stays open for a play.
             new AlertDialog.Builder(MainUI.instance).setTitle("友情提示").setMessage("你必须选择出牌！").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainUI.instance.song.playEffect(1);
                        }
                    }).show();
        }
    }

    /**
     * Each call queues one more run, and calls are not merged, so two calls before the first fires
     * make processState run twice.
     */
    public void scheduleAutoPlay(int delay) {
        delayHandler.postDelayed(autoPlayTask, delay);
    }

    /**
     * The title start: loads the card set, then the first deal runs.
     */
    public void startGame() {
        cardTable.loadCardSet();
        processState();
    }

    public void unselectCard(int index) {
        // Integer.valueOf makes this remove(Object), which drops the matching value. An int
        // argument would call remove(int) and drop whatever sits at that position.
        cardTable.selectedIndices.remove(Integer.valueOf(index));
    }

    /**
     * Runs on every size change, so the geometry used by selectCardAt and the background always
     * match the current view size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cardTable.layout(0, 0, w, h);
        cardTable.loadBackground();
    }

    /**
     * Returns true for an empty selection. Otherwise each dragged index must pass
     * cardTable.isSelectable.
     */
    public boolean areAllSelectable() {

        Iterator iterator;
        int i;
        for (iterator = this.selectedIndexes.iterator(); iterator.hasNext(); ) {
            i = ((Integer) iterator.next()).intValue();
            if (!this.cardTable.isSelectable(i))
                return false;
        }

        return true;
    }

    /**
     * Writes the four hands as hex lists, one line each, into downloadDir/fileName.txt, replacing
     * any existing file. Each line ends in ",," (the list's own comma plus the one added here),
     * and the last line has no newline.
     */
    public void dumpCards(String fileName, byte[] cards0, byte[] cards1, byte[] cards2, byte[] cards3) throws IOException {
        File downloadDirFile = new File(downloadDir);
        if(!downloadDirFile.exists()){
            // mkdir creates only the last folder level, so the storage root must already exist.
            downloadDirFile.mkdir();
        }
        File file=new File(downloadDir+fileName+".txt");
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");

        BufferedWriter bw = new BufferedWriter(out);

        bw.write(PanelView.toHexList(cards0)+",");
        bw.write("\n");

        bw.write(PanelView.toHexList(cards1)+",");
        bw.write("\n");

        bw.write(PanelView.toHexList(cards2)+",");
        bw.write("\n");

        bw.write(PanelView.toHexList(cards3)+",");
        bw.close();
    }

    protected void onDraw(Canvas canvas) {
        // The table is painted first; View's own onDraw then runs on top of it.
        this.cardTable.onDraw(canvas);
        super.onDraw(canvas);
    }

    /**
     * Presses and releases go to cardTable. Moves extend the drag selection, and a release redraws
     * only when cardTable reports a change.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cardTable.onTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (cardTable.onTouchUp(x, y)) invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(x, y);
        }
        // Returning true, above all for ACTION_DOWN, is what makes Android keep sending this view
        // the move and up events of the gesture.
        return true;
    }
}
