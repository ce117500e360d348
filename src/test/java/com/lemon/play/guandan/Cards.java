package com.lemon.play.guandan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Shared by the rules tests: the started game and cards written as "3s Th Ac SJ BJ". */
final class Cards {

    private Cards() {
    }

    static MainUI game() {
        return Robolectric.buildActivity(MainUI.class).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static byte[] of(String text) {
        String[] words = text.trim().split("\\s+");
        byte[] cards = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            String w = words[i];
            if (w.equals("SJ") || w.equals("BJ")) {
                cards[i] = (byte) (w.equals("SJ") ? 16 : 17);
                continue;
            }
            int face = "23456789TJQKA".indexOf(w.charAt(0)) + 2;
            int suit = "shcd".indexOf(w.charAt(1));
            cards[i] = (byte) ((suit << 5) | face);
        }
        return cards;
    }

    /** Gives a seat these cards, written in the hand's order (low to high). */
    static void hand(MainUI ui, int seat, String text) {
        byte[] cards = text.isEmpty() ? new byte[0] : of(text);
        java.util.Arrays.fill(ui.hands[seat], (byte) 0);
        System.arraycopy(cards, 0, ui.hands[seat], 0, cards.length);
        ui.counts[seat] = cards.length;
    }

    /** A play of seat that stands on the table. */
    static void table(MainUI ui, int seat, String text) {
        byte[] cards = of(text);
        int[] kind = ui.analyze(cards, cards.length);
        System.arraycopy(cards, 0, ui.chu[seat], 0, cards.length);
        ui.chuCounts[seat] = cards.length;
        ui.chuType[seat] = kind[0];
        ui.chuOrder[seat] = kind[1];
        ui.chuNum[seat] = kind[2];
        ui.maxSeat = seat;
    }
}
