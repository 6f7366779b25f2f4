package com.pribelio.starglitch.vlogstar.vidvlog.video.model;

import java.util.ArrayList;

/**
 * A parsed configuration: id, size, name and its sections.
 */
public class Clip {
    private int id;
    private int width;
    private int height;
    private String name;
    private ArrayList<Section> sections;

    public void setId(int id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    /**
     * Takes over the values of another configuration that this one leaves unset.
     */
    public void copyFrom(Clip other) {
        if (id == 0) id = other.id;
        if (width == 0) width = other.width;
        if (height == 0) height = other.height;
        if (name == null) name = other.name;
        if (sections == null) sections = other.sections;
    }
}
