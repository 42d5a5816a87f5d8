/*
 * Drives the plug-in service the way a host app would and prints what each call returns, without
 * assertions. It builds the service under Robolectric, wraps the binder from onBind in the
 * TonePlugin interface, and reads the descriptive values, both icons and the sound arrays. It then
 * registers a callback, runs initPlugin on the directory named by the plugin.dir system property,
 * and lists that directory's files with their sizes.
 */
package com.fendavo.keyboards.nylonguitar;

import android.content.Intent;
import android.graphics.Bitmap;

import com.gamestar.pianoperfect.plugin.aidl.IClientCallback;
import com.gamestar.pianoperfect.plugin.aidl.TonePlugin;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host piano app's part: binds the plug-in, runs each of its jobs and prints what it hands. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardPluginService.class);
        // create() runs the service's onCreate before onBind is called, in the order the system
        // uses when binding.
        KeyboardPluginService service =
                Robolectric.buildService(KeyboardPluginService.class, intent).create().get();
        TonePlugin plugin = TonePlugin.Stub.asInterface(service.onBind(intent));
        System.out.println("type: " + plugin.getInstrumentType());
        System.out.println("name: " + plugin.getToneName());
        System.out.println("tone: " + plugin.getTone());
        System.out.println("package: " + plugin.obtainPackageName());
        Bitmap menu = plugin.getMenuItemIcon();
        Bitmap toolbar = plugin.getToolbarIcon();
        System.out.println("menu icon: " + menu.getWidth() + "x" + menu.getHeight());
        System.out.println("toolbar icon: " + toolbar.getWidth() + "x" + toolbar.getHeight());
        System.out.println("files: " + Arrays.toString(plugin.getToneFileNameArray()));
        System.out.println("keys: " + Arrays.toString(plugin.getKeyboardSoundsIndexArray()));
        System.out.println("88-key map: "
                + Arrays.toString(plugin.getKeyboardQuickArrayForChoosedIndexArray()));
        // Registered before initPlugin so the plugin has a callback to notify when its init
        // finishes.
        plugin.registerCallBack(new IClientCallback.Stub() {
            @Override
            public void pluginInitFinished() {
                System.out.println("pluginInitFinished");
            }
        });
        // The plugin.dir property must be set when this runs, because new File throws on a null
        // path.
        File dir = new File(System.getProperty("plugin.dir"));
        plugin.initPlugin(dir.getPath());
        File[] files = dir.listFiles();
        // listFiles returns names in no fixed order, so sorting keeps the printed listing
        // repeatable between runs.
        Arrays.sort(files);
        for (File file : files) {
            System.out.println(file.getName() + " " + file.length());
        }
    }
}
