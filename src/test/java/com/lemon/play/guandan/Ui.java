package com.lemon.play.guandan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Drives the game as a user does: touches on the screen, time passing, the screen drawn. */
final class Ui {
    /** The 开始 area of the title screen. */
    static final int START_X = 784;
    static final int START_Y = 747;

    private Ui() {
    }

    static MainUI launch() {
        MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
        idle(0);
        return ui;
    }

    /** Launches, taps 开始 and lets the first hand come to the player's turn. */
    static MainUI startedGame() {
        MainUI ui = launch();
        draw(ui);
        tap(ui, START_X, START_Y);
        idle(1500);
        draw(ui);
        return ui;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the whole screen, as the display does; the card rows are laid out while drawing. */
    static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    private static long downTime;

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    static void drag(Activity activity, float x1, float y1, float x2, float y2) {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
        idle(100);
    }

    /** Taps the middle of the button drawn at the given point. */
    static void tapButton(MainUI ui, Point button) {
        CardTableView table = ui.panel.cardTable;
        tap(ui, button.x + table.buttonSize.x / 2f, button.y + table.buttonSize.y / 2f);
    }

    /** The middle of the exposed part of card i of the bottom row. */
    static float bottomCardX(CardTableView table, int i) {
        return table.leftX + table.bottomRowOffset + i * table.bottomRowGap + table.bottomRowGap / 2f;
    }

    static float bottomBandY(CardTableView table) {
        return table.bottomRowY + table.cardHeight / 2f;
    }

    /** Whether every opaque pixel of image shows on the screen at the given point. */
    static boolean shows(Bitmap screen, Bitmap image, Point at) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                if ((pixel >>> 24) == 0xFF && screen.getPixel(at.x + x, at.y + y) != pixel) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Lets the computer seats play until it is the player's turn again. */
    static void untilPlayerTurn(MainUI ui) {
        for (int i = 0; i < 40 && !(ui.IsWaiting() && ui.GetWantChutIndex() == 0); i++) {
            idle(250);
        }
    }
}
