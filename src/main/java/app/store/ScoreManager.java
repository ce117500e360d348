/*
 * Keeps four running int totals in the private preferences file "jifen", one key per seat, and
 * settles a finished round onto them. settleRound passes seatRanks to MainUI.GetScore, reads four
 * values with GetFraction(0..3) and tests seatRanks to pick scene 9 or 10. It adds the values
 * through addScore to addScore3, rereads the first total into totalScore, and shows a dialog whose
 * two buttons hand control back to MainUI to go on or to reset. MainUI.instance has to be set
 * before settleRound runs.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lemon.play.guandan.MainUI;

public class ScoreManager {
    /**
     * Reassigned by every getter and adder before use, so it only holds the last handle fetched.
     */
    SharedPreferences prefs;
    Context context;
    public int startLevel = 6;
    public int rankStep = 3;
    public int currentRank = 1;
    public int pendingAction = 0;
    public int teamScore = 0;
    /**
     * Stays 0 until settleRound stores the "jifen" total after adding that round's value.
     */
    public int totalScore = 0;
    public int roundBonus = 0;
    /**
     * Static, so every ScoreManager shares it; settleRound hands it to MainUI.GetScore before
     * testing its first three entries.
     */
    public static int[] seatRanks = new int[4];

    public ScoreManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns 0 when the key was never written; getScore1 to getScore3 read jifen1 to jifen3 in
     * the same file, the keys that addScore1 to addScore3 write.
     */
    public int getScore() {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);
        return prefs.getInt("jifen", 0);
    }

    public int getScore1() {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);
        return prefs.getInt("jifen1", 0);

    }

    public int getScore2() {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);
        return prefs.getInt("jifen2", 0);

    }

    public int getScore3() {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);
        return prefs.getInt("jifen3", 0);

    }

    /**
     * Read-add-write on "jifen": with 40 stored, addScore(-10) leaves 30. num may be negative and
     * the int sum wraps past Integer.MAX_VALUE. commit writes synchronously, so a getScore
     * straight after sees the new value.
     */
    public void addScore(int num) {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);

        int jifen=prefs.getInt("jifen", 0);
        SharedPreferences.Editor editor = prefs.edit();// 获取编辑器
        editor.putInt("jifen", num+jifen);
        editor.commit();// 提交修改
    }

    /**
     * Same read-add-write as addScore on key jifen1; addScore2 and addScore3 do it on jifen2 and
     * jifen3.
     */
    public void addScore1(int num) {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);

        int jifen=prefs.getInt("jifen1", 0);
        SharedPreferences.Editor editor = prefs.edit();// 获取编辑器
        editor.putInt("jifen1", num+jifen);
        editor.commit();// 提交修改
    }

    public void addScore2(int num) {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);

        int jifen=prefs.getInt("jifen2", 0);
        SharedPreferences.Editor editor = prefs.edit();// 获取编辑器
        editor.putInt("jifen2", num+jifen);
        editor.commit();// 提交修改
    }

    public void addScore3(int num) {
        prefs = context.getSharedPreferences("jifen", Context.MODE_PRIVATE);

        int jifen=prefs.getInt("jifen3", 0);
        SharedPreferences.Editor editor = prefs.edit();// 获取编辑器
        editor.putInt("jifen3", num+jifen);
        editor.commit();// 提交修改
    }

    // Adds each seat's round points to its stored total and shows them when the finishing order decides the round
    public void settleRound(int[] rankings) {
        // The dialog listeners below read MainUI.instance again when a button is pressed, not this
        // local.
        MainUI gmainui = MainUI.instance;
        gmainui.GetScore(seatRanks);
        // GetFraction(0) to (3) go to jifen, jifen1, jifen2 and jifen3 in that order, matching the
        // four message lines.
        int nusercrisk = gmainui.GetFraction(0);
        int ngame1risk = gmainui.GetFraction(1);
        int ngame2risk = gmainui.GetFraction(2);
        int ngame3risk = gmainui.GetFraction(3);
        // If no branch matches, it stays empty, nothing is stored, and the dialog still shows with
        // an empty message.
        String strMessage = "";
        // Each of the twelve branches tests two of seatRanks[0], [1], [2] for the pair {0,2} or
        // {1,3}. For distinct entries, scene 9 comes exactly when seatRanks[0] is 0 or 2:
        // {2,1,0,3} matches [0]==2 && [2]==0 and gives 9, while {1,0,2,3} matches [1]==0 && [2]==2
        // and gives 10.
        if (seatRanks[0] == 0 && seatRanks[1] == 2) {
            gmainui.song.setScene(9);
            // Plain assignment, so the message holds only the last matching branch's text.
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            // Read after the four adds so totalScore already includes this round.
            totalScore = getScore();
        }

        if (seatRanks[0] == 2 && seatRanks[1] == 0) {
            gmainui.song.setScene(9);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[0] == 1 && seatRanks[1] == 3) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[0] == 3 && seatRanks[1] == 1) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }

        // With entries that are distinct values 0 to 3, exactly one of {0,2} or {1,3} fills two of
        // the first three slots, so exactly one branch runs; repeated values can match several,
        // and each adds the values again.
        if (seatRanks[0] == 0 && seatRanks[2] == 2) {
            gmainui.song.setScene(9);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[0] == 2 && seatRanks[2] == 0) {
            gmainui.song.setScene(9);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[0] == 1 && seatRanks[2] == 3) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[0] == 3 && seatRanks[2] == 1) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[1] == 0 && seatRanks[2] == 2) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[1] == 2 && seatRanks[2] == 0) {
            gmainui.song.setScene(10);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[1] == 1 && seatRanks[2] == 3) {
            gmainui.song.setScene(9);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        if (seatRanks[1] == 3 && seatRanks[2] == 1) {
            gmainui.song.setScene(9);
            strMessage = "玩家积分" + nusercrisk + "\n";
            strMessage += "下家积分" + ngame1risk + "\n";
            strMessage += "对家积分" + ngame2risk + "\n";
            strMessage += "上家积分" + ngame3risk + "\n";
            addScore(nusercrisk);
            addScore1(ngame1risk);
            addScore2(ngame2risk);
            addScore3(ngame3risk);
            totalScore = getScore();
        }
        // setCancelable(false) blocks back-key and outside-touch dismissal, so play only moves on
        // through one of the two buttons.
        new AlertDialog.Builder(MainUI.instance)
                .setTitle("友情提示")
                .setCancelable(false)
                .setMessage(strMessage)
                .setPositiveButton("继续游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Neither button undoes the totals already stored above.
                                MainUI.instance.ManageSet();
                                MainUI.instance.song.setScene(1);
                                MainUI.instance.SetState(10);
                                MainUI.instance.panel.scheduleAutoPlay(500);
                            }
                        })
                .setNeutralButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // backgroundIndex is set to -1 after WholeInit and before
                                // loadBackground, and invalidate comes last so the panel redraws
                                // with the reloaded background.
                                MainUI.instance.WholeInit();
                                MainUI.configChanged = false;
                                MainUI.instance.song.backgroundIndex = -1;
                                MainUI.instance.SetState(10);
                                MainUI.instance.panel.cardTable.loadBackground();
                                MainUI.instance.panel.invalidate();
                            }
                        }).show();

    }
}
