/*
 * Small stand-in for the UnQLite array library (no registry serves it), written from its callers
 * (FileFinder and the list adapters). The found objects are kept in memory, so get returns the
 * very object that was added (an ExtFile stays an ExtFile), and each one's path is appended to the
 * store file given to open. All methods are synchronized for the finder's threads; before open
 * (or after close) the array simply works in memory.
 */
package com.xsl.unqlite;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class UnqliteArray {
    private final List<Object> items = new ArrayList<>();
    private Writer store;

    /**
     * Starts a fresh array stored at path (an earlier store there is replaced).
     */
    public synchronized void open(String path) {
        close();
        items.clear();
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            store = new FileWriter(file, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void add(Object item) {
        items.add(item);
        if (store != null) {
            try {
                store.write((item instanceof File ? ((File) item).getAbsolutePath() : String.valueOf(item)) + "\n");
                store.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int index) {
        return (T) items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Closes the store file; the items stay readable in memory.
     */
    public synchronized void close() {
        if (store != null) {
            try {
                store.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            store = null;
        }
    }
}
