/*
 * Checks the plug-in service through its TonePlugin binder interface: its fixed identity values,
 * its two icons, the consistency of its sound tables and the file copy done by initPlugin. Each
 * test gets a freshly set-up service from the instance fields and a temporary folder that JUnit
 * removes afterwards. Expected sound bytes are read from src/main/assets relative to the working
 * directory, so the suite must run from the module root.
 */
package com.fendavo.keyboards.nylonguitar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.gamestar.pianoperfect.plugin.aidl.IClientCallback;
import com.gamestar.pianoperfect.plugin.aidl.TonePlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginServiceTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance per test, so no service state carries over between tests.
     */
    private final KeyboardPluginService service = Robolectric.setupService(KeyboardPluginService.class);
    private final TonePlugin plugin = TonePlugin.Stub.asInterface(
            service.onBind(new Intent(service, KeyboardPluginService.class)));

    @Test
    public void describesItself() throws Exception {
        assertEquals("keyboard", plugin.getInstrumentType());
        assertEquals("Nylon Guitar", plugin.getToneName());
        assertEquals(24, plugin.getTone());
        assertEquals("com.fendavo.keyboards.nylonguitar", plugin.obtainPackageName());
    }

    @Test
    public void handsBothIconsDecodedFromIcLauncher() throws Exception {
        for (Bitmap icon : new Bitmap[] {plugin.getMenuItemIcon(), plugin.getToolbarIcon()}) {
            assertEquals(48, icon.getWidth());
            assertEquals(48, icon.getHeight());
            assertEquals(0xFFA0522D, icon.getPixel(24, 24));
        }
    }

    @Test
    public void handsItsSoundMap() throws Exception {
        String[] names = plugin.getToneFileNameArray();
        int[] keys = plugin.getKeyboardSoundsIndexArray();
        int[] map = plugin.getKeyboardQuickArrayForChoosedIndexArray();
        assertEquals(11, names.length);
        assertEquals(11, keys.length);
        assertEquals(88, map.length);
        // names, keys and map must agree: if keys[i] is 19, then names[i] is "19.wav" and map[19]
        // holds i.
        for (int i = 0; i < names.length; i++) {
            assertEquals(keys[i] + ".wav", names[i]);
            assertEquals(i, map[keys[i]]);
        }
        // Every one of the 88 keys, including those without their own file, must point at a valid
        // index into names.
        for (int index : map) {
            assertTrue(index >= 0 && index < names.length);
        }
    }

    @Test
    public void initPluginCopiesTheSoundsOnceAndCallsBack() throws Exception {
        final int[] finished = {0};
        // A null registration must not throw, and the callback registered after it is the one
        // counted.
        plugin.registerCallBack(null);
        plugin.registerCallBack(new IClientCallback.Stub() {
            @Override
            public void pluginInitFinished() {
                finished[0]++;
            }
        });
        // The sounds directory does not exist yet, so initPlugin has to create it.
        File dir = new File(tmp.getRoot(), "sounds");
        plugin.initPlugin(dir.getPath());
        // Checked right after initPlugin returns, so the callback must fire within that call,
        // exactly once.
        assertEquals(1, finished[0]);
        assertTrue(new File(dir, ".nomedia").isFile());
        for (String name : plugin.getToneFileNameArray()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", name)),
                    Files.readAllBytes(new File(dir, name).toPath()));
        }
        File kept = new File(dir, "19.wav");
        // Overwrites one copied file with a single byte; the second initPlugin must leave it as
        // is.
        Files.write(kept.toPath(), new byte[] {1});
        plugin.initPlugin(dir.getPath());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(kept.toPath()));
    }
}
