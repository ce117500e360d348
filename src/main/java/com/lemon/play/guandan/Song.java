package com.lemon.play.guandan;

import android.content.Context;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings and its sound: table background, card set, button layout, hints and the
 * voices of the four seats. Every clip is a raw resource played through one SoundPool; the clips
 * shipped here are silent placeholders.
 */
public class Song {
    /** -1 is the title screen, 0 to 7 the table backgrounds. */
    public int backgroundIndex = -1;
    /** 0 standard, 1 default, 2 simple card set. */
    public int cardStyle = 0;
    public boolean swapButtons = false;
    public boolean autoHint = false;
    public boolean voiceEnabled = true;
    /** true: the seat speaks with the self voice set, false: with the other set. */
    public boolean player0Voice = true;
    public boolean player1Voice = false;
    public boolean player2Voice = true;
    public boolean player3Voice = false;

    final SoundPool pool;
    private final Map<String, Integer> clips = new HashMap<>();
    private int sceneStream = 0;

    public Song(Context context) {
        pool = new SoundPool.Builder().setMaxStreams(4).build();
        // Every clip is loaded up front, so it is ready when the game asks for it.
        for (Field field : R.raw.class.getFields()) {
            try {
                clips.put(field.getName(), pool.load(context, field.getInt(null), 1));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private int play(String name) {
        Integer id = clips.get(name);
        if (id == null)
            return 0;
        return pool.play(id, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public void playSelfSound(int n) {
        play("self_" + n);
    }

    public void playOtherSound(int n) {
        play("other_" + n);
    }

    public void playSelfBeatSound() {
        play("self_beat");
    }

    public void playOtherBeatSound() {
        play("other_beat");
    }

    public void playSelfTripleSound(int n) {
        play("self_triple_" + n);
    }

    public void playOtherTripleSound(int n) {
        play("other_triple_" + n);
    }

    public void playSelfOrderSound(int n) {
        play("self_order_" + n);
    }

    public void playOtherOrderSound(int n) {
        play("other_order_" + n);
    }

    public void playPassVoice(int n) {
        play("pass_" + n);
    }

    public void playPassVoiceAlt(int n) {
        play("pass_alt_" + n);
    }

    /** 1 dialog click, 3 card picked. */
    public void playEffect(int n) {
        play("effect_" + n);
    }

    /** Music of a scene: 1 playing, 7 start, 9 hand won, 10 hand lost. */
    public void setScene(int n) {
        if (sceneStream != 0)
            pool.stop(sceneStream);
        sceneStream = play("scene_" + n);
    }

    /** Leaves the title screen for the table background. */
    public void start() {
        if (backgroundIndex == -1)
            backgroundIndex = 0;
    }
}
