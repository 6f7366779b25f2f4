/*
 * Holds a background's name, image file, location type and fit type. Each subclass must create its
 * own BackgroundRes through createBackgroundRes. A restore can therefore rebuild the right kind of
 * background from the snapshot without checking its type.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;

/**
 * Snapshot of a background; each kind of background builds its own resource back.
 */
public abstract class BackgroundMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imageFileName;
    private WBRes.LocationType imageType;
    private WBImageRes.FitType fitType;

    /**
     * Subclasses pick the concrete resource. The blur and colour subclasses each return a new
     * resource instance.
     */
    public abstract BackgroundRes createBackgroundRes();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public WBRes.LocationType getImageType() {
        return imageType;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public WBImageRes.FitType getFitType() {
        return fitType;
    }

    public void setFitType(WBImageRes.FitType fitType) {
        this.fitType = fitType;
    }
}
