package com.lemon.play.guandan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game on Robolectric and plays it from steps read on standard input, one a line:
 *
 * <pre>
 * tap X Y                 touch down and up at pixel X,Y
 * drag X1 Y1 X2 Y2        touch down at X1,Y1, move in ten steps to X2,Y2, touch up
 * wait MS                 let MS milliseconds of the main looper's time pass
 * button positive|neutral|negative   click that button of the dialog on screen
 * shot FILE               save the screen as a PNG (a dialog on screen also goes to FILE-dialog.png)
 * </pre>
 *
 * After each step the title and message of every newly shown dialog are printed as
 * {@code dialog: TITLE | MESSAGE}. Run as {@code mvn -q test-compile exec:java@start}.
 */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        // Robolectric leaves a non-daemon thread behind, so the JVM has to be told to end.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The screen: 1600 by 900 pixels, landscape, drawn for real. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1600dp-h900dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        private static final long TOUCH_IDLE_MS = 100;
        private static final int DRAG_STEPS = 10;

        private Activity activity;
        private int dialogsSeen;

        @Test
        public void play() throws IOException {
            activity = Robolectric.buildActivity(MainUI.class).setup().get();
            idle(0);
            // A device draws an animation frame at a time as time passes: from here on the frames
            // follow the time that the steps let pass instead of jumping to their ends.
            ShadowChoreographer.setPaused(true);
            frame();
            reportDialogs();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    step(line.split("\\s+"));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("bad step: " + line);
                }
                frame();
                reportDialogs();
                System.out.flush();
            }
        }

        private Bitmap screen;

        /** The device's display: the screen is drawn after every step, as a device draws it. */
        private void frame() {
            View root = activity.getWindow().getDecorView();
            if (screen == null) {
                screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(screen));
        }

        private void step(String[] w) throws IOException {
            switch (w[0]) {
                case "tap":
                    touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                    touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
                    idle(TOUCH_IDLE_MS);
                    break;
                case "drag": {
                    float x1 = num(w[1]), y1 = num(w[2]), x2 = num(w[3]), y2 = num(w[4]);
                    touch(MotionEvent.ACTION_DOWN, x1, y1);
                    for (int i = 1; i <= DRAG_STEPS; i++) {
                        idle(10);
                        touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / DRAG_STEPS, y1 + (y2 - y1) * i / DRAG_STEPS);
                    }
                    touch(MotionEvent.ACTION_UP, x2, y2);
                    idle(TOUCH_IDLE_MS);
                    break;
                }
                case "wait":
                    idle(Long.parseLong(w[1]));
                    break;
                case "button":
                    clickButton(w[1]);
                    break;
                case "shot":
                    shot(w[1]);
                    break;
                default:
                    System.out.println("unknown step: " + String.join(" ", w));
            }
        }

        private static float num(String s) {
            return Float.parseFloat(s);
        }

        private long downTime;

        private void touch(int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = now;
            }
            MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
            // A dialog on screen is the top window and takes the touch, as on a device.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dispatchTouchEvent(event);
            } else {
                activity.dispatchTouchEvent(event);
            }
            event.recycle();
        }

        /**
         * Lets ms of time pass a frame at a time, as a device's display does: a paused Choreographer
         * runs at most one frame in each idle, so one long idle would leave animations standing.
         */
        private static void idle(long ms) {
            long frame = ShadowChoreographer.getFrameDelay().toMillis();
            do {
                long step = Math.min(ms, frame);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                ms -= step;
            } while (ms > 0);
        }

        private void clickButton(String which) {
            int id;
            switch (which) {
                case "positive":
                    id = DialogInterface.BUTTON_POSITIVE;
                    break;
                case "neutral":
                    id = DialogInterface.BUTTON_NEUTRAL;
                    break;
                case "negative":
                    id = DialogInterface.BUTTON_NEGATIVE;
                    break;
                default:
                    System.out.println("unknown button: " + which);
                    return;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog on screen");
                return;
            }
            Button button = dialog.getButton(id);
            if (button == null || button.getVisibility() != View.VISIBLE) {
                System.out.println("the dialog has no " + which + " button");
                return;
            }
            button.performClick();
            idle(TOUCH_IDLE_MS);
        }

        private void reportDialogs() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogsSeen < shown.size(); dialogsSeen++) {
                Dialog dialog = shown.get(dialogsSeen);
                if (dialog instanceof AlertDialog) {
                    ShadowAlertDialog s = shadowOf((AlertDialog) dialog);
                    System.out.println("dialog: " + text(s.getTitle()) + " | " + text(s.getMessage()));
                } else {
                    System.out.println("dialog: " + text(shadowOf(dialog).getTitle()) + " | ");
                }
            }
        }

        private static String text(CharSequence s) {
            return s == null ? "" : s.toString().replace('\n', ' ');
        }

        private void shot(String file) throws IOException {
            save(activity.getWindow().getDecorView(), file);
            System.out.println("shot: " + file);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                int dot = file.toLowerCase().endsWith(".png") ? file.length() - 4 : file.length();
                String dialogFile = file.substring(0, dot) + "-dialog" + file.substring(dot);
                save(dialog.getWindow().getDecorView(), dialogFile);
                System.out.println("shot: " + dialogFile);
            }
        }

        private void save(View view, String file) throws IOException {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                View root = activity.getWindow().getDecorView();
                view.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File out = new File(file).getAbsoluteFile();
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            bitmap.recycle();
        }
    }
}
