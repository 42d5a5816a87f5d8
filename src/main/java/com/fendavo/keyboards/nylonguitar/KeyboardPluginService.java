/*
 * An Android bound service that offers a keyboard tone plugin to a host app through an AIDL
 * binder. The binder answers the host's queries for the plugin type, name, icons, tone number and
 * sample tables from constants and app resources. On initPlugin it copies each bundled WAV asset
 * into the directory the host names, then notifies the first registered callback. A host must
 * register its callback before calling initPlugin, because initFinished only reaches callbacks
 * already in the list.
 */
package com.fendavo.keyboards.nylonguitar;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.TypedValue;

import com.gamestar.pianoperfect.plugin.aidl.IClientCallback;
import com.gamestar.pianoperfect.plugin.aidl.TonePlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class KeyboardPluginService extends Service {
    
    
    private static final int InstrumentNameID = R.string.ins_name;  
    private static final String PluginType = "keyboard";
    private static final int ToolBarIconResID = R.drawable.ic_launcher;
    private static final int MenuIconResID = R.drawable.ic_launcher;
    
    private static final int MAX_FILE_SIZE = 128;
    
    private static final String PLUGIN_TYPE_FOR_KEYBOARD = "keyboard";
    private static final String PLUGIN_TYPE_FOR_DRUM = "drumkit";
    
    private static final int MIDI_NYLON_GUITAR = 24;
    
    /**
     * Asset names that savePluginSounds copies and the host loads; entries line up by position
     * with RawSoundsIndexArray, so index 2 is "29.wav" and 29.
     */
    private static final String[] SOUND_NAME_ARRAY = {"19.wav","24.wav",
        "29.wav","34.wav","38.wav","43.wav","48.wav","50.wav",  
        "55.wav","63.wav","75.wav"        
    };
    
    /**
     * Each value is the number in the file name at the same index of SOUND_NAME_ARRAY, so both
     * arrays must keep the same length and order; QuickChooseIndexArray holds indexes 0 to 10 into
     * these 11 entries.
     */
    private static final int[] RawSoundsIndexArray = {19,24,
        29,34,38,43,48,50,
        55,63,75
    };
    
    // For each of the 88 keys, the index of the sample in SOUND_NAME_ARRAY to use
    private static final int[] QuickChooseIndexArray = 
        {
        0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,
        1,1,1,1,2,2,2,2,2,3,3,3,3,3,4,4,4,4,5,5,5,5,5,6,
        6,6,7,7,7,7,7,8,8,8,8,8,8,8,8,9,9,9,9,9,9,9,9,9,
        9,9,9,10,10,10,10,10,10,10,10,10,10,10,10,10
        };

    public KeyboardPluginService() {
    }

    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    
    /**
     * One binder is made per service object and returned to every bind, so all bound clients share
     * its callback list.
     */
    private IBinder mBinder = new PluginServiceBinder();
    
    private final class PluginServiceBinder extends TonePlugin.Stub {
        
    	/**
    	 * RemoteCallbackList drops a callback by itself when the client process holding it dies.
    	 */
    	final RemoteCallbackList<IClientCallback> mCallbacks = 
                new RemoteCallbackList<IClientCallback>();	
        
        @Override
        public String getInstrumentType() throws RemoteException {
            return PluginType;
        }

        
        @Override
        public String getToneName() throws RemoteException {
            return getString(InstrumentNameID);
        }

        @Override
        public Bitmap getMenuItemIcon() throws RemoteException {
            return getPluginMenuItemIcon();
        }

        @Override
        public Bitmap getToolbarIcon() throws RemoteException {
            return getPluginToolbarIcon();
        }   
        
        @Override
        public String[] getToneFileNameArray() throws RemoteException {
           return SOUND_NAME_ARRAY;
        }

        @Override
        public void initPlugin(String path) throws RemoteException {
            // Copying runs first so the host hears back only once the files exist; if a copy
            // fails, savePluginSounds throws IllegalStateException and initFinished never runs.
            savePluginSounds(path);
            initFinished();
        }        

        @Override
        public int[] getKeyboardSoundsIndexArray() throws RemoteException {
            return RawSoundsIndexArray;
        }

        @Override
        public int[] getKeyboardQuickArrayForChoosedIndexArray()
                throws RemoteException {
            return QuickChooseIndexArray;
        }

        public void initFinished(){
            try {
                // beginBroadcast returns the number of live callbacks, but only the one at index 0
                // is told; with none registered, nothing is sent.
                int count = mCallbacks.beginBroadcast();
                try {
                    if (count > 0) {
                        mCallbacks.getBroadcastItem(0).pluginInitFinished();
                    }
                } finally {
                    // finishBroadcast must pair with every beginBroadcast, even when the remote
                    // call throws; otherwise the next broadcast fails.
                    mCallbacks.finishBroadcast();
                }
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }

        @Override
        public void registerCallBack(IClientCallback callback)
                throws RemoteException {
        	// Null is ignored, so registering it leaves the list unchanged.
        	if(callback != null){
        		mCallbacks.register(callback);
        	} 
        }

        @Override
        public int getTone() throws RemoteException {
            return MIDI_NYLON_GUITAR;
        }

        
        @Override
        public String obtainPackageName() throws RemoteException {
            return KeyboardPluginService.this.getPackageName();
        }
        
    } 

/**
 * mkdir makes only the last directory level, so the parent of path must already exist. A file
 * already present is kept whatever its content, so a repeat initPlugin copies only what is
 * missing.
 */
private void savePluginSounds(String path) {
        
        File soundDir = new File(path);
        if(!soundDir.exists()){
            soundDir.mkdir();
        }
        
        // The .nomedia marker keeps media scanners from listing the WAVs; if it can't be made, the
        // error is only logged and copying goes on.
        File fileNoMedia = new File(path + File.separator + ".nomedia");
        if(!fileNoMedia.exists()){
            try {
                fileNoMedia.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        AssetManager am = getAssets();
        for(String name : SOUND_NAME_ARRAY){ 
            File file = new File(path + File.separator + name); 
            try { 
                if(!file.exists()){
                    InputStream is = am.open(name);  
                    
                    BufferedInputStream in = new BufferedInputStream(is,  
                            128 * 1024); 
                    int result = -1;  
                    ByteArrayBuffer buffer = new ByteArrayBuffer(128 * 1024);  
                    
                    try {
                        // Reads one byte at a time into a buffer that starts at 128 KiB and grows,
                        // so the whole sample sits in memory before the write.
                        while ((result = in.read()) != -1) {   
                            buffer.append(result);   
                        } 
                    } finally {
                        in.close();
                    }
                    
                    byte[] pData = buffer.toByteArray(); 
                    FileOutputStream ostream = new FileOutputStream(file);  
                    try {
                        ostream.write(pData);  
                        ostream.flush();  
                    } finally {
                        ostream.close();  
                    }
                }                 
                
            } catch (IOException e) {  
                // The partial file is deleted so a later initPlugin copies it again instead of
                // skipping it as existing; throwing stops the loop, so later files are not copied.
                file.delete();
                throw new IllegalStateException("Could not copy " + name + " to " + path, e);
            }
        }
    }
    
    private Bitmap getPluginMenuItemIcon(){
        Resources res = getResources(); 
        TypedValue value = new TypedValue();
        res.getValue(MenuIconResID, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting the target density to the resource's own density makes decodeResource keep the
        // drawable's pixel size instead of scaling it to the screen.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, MenuIconResID,opts);
    }
    
    private Bitmap getPluginToolbarIcon(){
        Resources res = getResources(); 
        TypedValue value = new TypedValue();
        // Same decode as the menu icon; both resource constants name the same drawable, so the two
        // icons come out alike.
        res.getValue(ToolBarIconResID, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, ToolBarIconResID,opts);
    }



}
