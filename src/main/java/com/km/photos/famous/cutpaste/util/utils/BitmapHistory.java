/*
 * Keeps an undo/redo history of bitmaps as PNG files on external storage, and hands saving,
 * loading and deleting to BitmapStore. pushState writes a snapshot to the top of the undo list and
 * discards the redo entries. undo and redo move file entries between the two lists and load the
 * bitmap that ends up on top of the undo list. undo and redo expect at least one pushState first,
 * since both read undo entries.
 */
package com.km.photos.famous.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {
    private List<File> redoFiles = new ArrayList<File>();
    private List<File> undoFiles = new ArrayList<File>();
    BitmapStore store;
    
    public BitmapHistory(Context ctx) {
        store = new BitmapStore(ctx);
    }
    
    public void pushState(Bitmap b) {
        String path = Environment.getExternalStorageDirectory().toString() + File.separatorChar + System.currentTimeMillis()  + ".png";

        redoFiles.clear();
        // With four snapshots held, the oldest file is deleted before the add, so the undo list
        // never exceeds four entries.
        if (undoFiles.size() > 3) {
            store.delete(undoFiles.get(0).getPath());
            undoFiles.remove(0);
        }
        store.save(path, b);
        undoFiles.add(new File(path));
    }
    
    public Bitmap undo() {
        // The top entry is the current state, so undo moves it to redo and loads the one beneath
        // it. With a single entry it reloads that entry and leaves the lists unchanged.
        if (undoFiles.size() > 1) {
            redoFiles.add(undoFiles.get(undoFiles.size() - 1));
            undoFiles.remove(undoFiles.size() - 1);
            return store.load(undoFiles.get(undoFiles.size() - 1).getPath());
        } else {
            return store.load(undoFiles.get(0).getPath());
        }
    }
    
    public Bitmap redo() {
        // Redo puts the newest redo entry back on top of the undo list and loads it. With nothing
        // to redo it reloads the current top.
        if (redoFiles.size() > 0) {
            undoFiles.add(redoFiles.get(redoFiles.size() - 1));
            redoFiles.remove(redoFiles.size() - 1);
            return store.load(undoFiles.get(undoFiles.size() - 1).getPath());
        } else {
            return store.load(undoFiles.get(undoFiles.size() - 1).getPath());
        }
    }
    
    public boolean canRedo() {
        return redoFiles.size() > 0;
    }
    
    public boolean canUndo() {
        // This is true after any push, even when undo could only reload the single remaining
        // state.
        return undoFiles.size() > 0;
    }
    
    /**
     * Deletes the files of both lists directly, then asks the store to clear its own data.
     */
    public void clearAll(Context ctx) {
        for (int i = 0; i < redoFiles.size(); i++) {
            File file = redoFiles.get(i);
            file.delete();
        }
        
        for (int i = 0; i < undoFiles.size(); i++) {
            File file = undoFiles.get(i);
            file.delete();
        }
        
        store.clear();
    }
}
