/*
 * Mutable holder for one section of a Clip configuration: a name, a path, a type, a lock flag and
 * its Segment list. The shown code only sets these fields and has no getters.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.model;

import java.util.ArrayList;

public class Section {
    private String name;
    private String path;
    private int type;
    private boolean locked;
    /**
     * Stays null until setSegments is called; an empty list is a different state from null.
     */
    private ArrayList<Segment> segments;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSegments(ArrayList<Segment> segments) {
        this.segments = segments;
    }
}
