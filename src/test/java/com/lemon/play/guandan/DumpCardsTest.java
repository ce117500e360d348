package com.lemon.play.guandan;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PanelView fixes its dump directory when its class loads, while every test gets a fresh external
 * storage directory. The extra instrumented package gives this class a sandbox of its own, so
 * PanelView is loaded here, in this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h900dp-land-mdpi", instrumentedPackages = "com.lemon.play.guandan.dump")
public class DumpCardsTest {

    @Test
    public void dumpCardsWritesTheFourHands() throws Exception {
        MainUI ui = Ui.launch();

        ui.panel.dumpCards("hands", new byte[]{10, -1}, new byte[0], new byte[]{0x7F}, new byte[]{-128, 1});

        File file = new File(Environment.getExternalStorageDirectory(), "download_test/hands.txt");
        assertEquals("0x0A,0xFF,,\n,\n0x7F,,\n0x80,0x01,,",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
