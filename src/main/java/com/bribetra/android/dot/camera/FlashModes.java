/*
 * Holds a camera's supported flash modes and the active one, and cycles through them.
 */
package com.bribetra.android.dot.camera;

import java.util.List;

public class FlashModes {
    private List<String> list;
    private String active;

    public FlashModes(List<String> flashModes, String activeFlashMode) {
        this.list = flashModes;
        this.active = activeFlashMode;
    }

    public String getActive() {
        return active;
    }
    public List<String> getList() {
        return list;
    }



    /**
     * Wraps around: with [off, on, auto] and auto active, (2+1)%3 = 0 gives off.
     */
    public String next() {
        int nextIndex =(list.indexOf(active) + 1)%list.size();
        active =list.get(nextIndex);
        return active;
    }
}
