/*
 * Mutable holder for one segment inside a Section. It carries an id, a name, a size, a type, lock
 * and enabled flags, a main path and a separate preview path. The shown code only sets these
 * fields.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.model;

public class Segment {
    private int id;
    private String name;
    private int width;
    private int height;
    private boolean locked;
    private int type;
    /**
     * Defaults to false until setEnabled is called, so a segment built without it counts as
     * disabled.
     */
    private boolean enabled;
    private String path;
    /**
     * Kept apart from path so a preview file can differ from the main file.
     */
    private String previewPath;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
