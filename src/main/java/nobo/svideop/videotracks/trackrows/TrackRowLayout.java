/*
 * Stacks groups of track parts as a row of timeline lines. The shared tracks list is packed first
 * fit into lines, where parts for which contains reports a clash go on separate lines. Each line
 * is then stacked downward from topMagin plus topPadding. A row can be chained to the row below
 * it, and each layout pass moves that row to start where this one ends. selectATrackPart reorders
 * the tracks list so that the next layout pass handles the selected part earlier.
 */
package nobo.svideop.videotracks.trackrows;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.videotracks.parttracks.TrackPart;

public class TrackRowLayout {
    protected List<TrackPart> tracks;
    /**
     * Result of the last layout pass. It is rebuilt from scratch on each shotAllTrackPart call.
     */
    protected List<List<TrackPart>> lines;
    protected float height;
    protected float topMagin;
    protected float topPadding;
    protected float lineHeight;
    /**
     * The row drawn under this one. It is moved after each layout pass so the rows never overlap.
     */
    protected TrackRowLayout belowTrackPartRowHandler;
    protected boolean isSmall = true;

    public TrackRowLayout(List<TrackPart> tracks) {
        this.tracks = tracks;
        lines = new ArrayList<>();
    }


    /**
     * Greedy first fit: each part, in list order, joins the first line where no member's contains
     * check succeeds. Otherwise the part opens a new line.
     */
    public void shotAllTrackPart() {
        lines.clear();
        for (TrackPart t : tracks) {
            boolean can = true;
            for (List<TrackPart> line : lines) {
                can = true;
                for (TrackPart a : line) {
                    if (a.contains(t)) {
                        can = false;
                        break;
                    }
                }
                if (can) {
                    line.add(t);
                    break;
                }
            }

            if (!can || lines.size() == 0) {
                List<TrackPart> line = new ArrayList<>();
                line.add(t);
                lines.add(line);
            }
        }

        float lineTop = topMagin + topPadding;
        for (List<TrackPart> line : lines) {

            for (TrackPart t : line) {
                float th = t.getTrackHeight();
                // Centres the part in its line. For example, lineHeight 40 and a part height of 30
                // place it 5 below the line's top.
                t.setTopMobile((lineHeight - th) / 2 + lineTop);
                t.update();
            }

            lineTop += lineHeight;
        }

        // The height runs from topMagin and includes topPadding plus every line.
        height = lineTop - topMagin;
        if (belowTrackPartRowHandler != null) {
            // Passes this row's bottom as the next row's new top.
            belowTrackPartRowHandler.changeAllTopMobile(lineTop);
        }

    }

    public void changeAllTopMobile(float topMagin) {
        // Shifts every part by the change in top margin. For example, moving from 100 to 140 gives
        // t = 40, and each part is posted by -40.
        float t = topMagin - this.topMagin;
        this.topMagin = topMagin;
        for (TrackPart trackPart : tracks) {
            trackPart.postTopMobile(-t);
        }
    }

    public void setTopMagin(float topMagin) {
        this.topMagin = topMagin;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getHeight() {
        return height;
    }

    public boolean contains(float posY) {
        // Strict bounds, so a y exactly on the top or bottom edge is outside the row.
        return topMagin < posY && posY < topMagin + height;
    }

    public void setSmall(boolean small) {
        isSmall = small;
        // Passes the collapsed state to each part so they can skip drawing icons and labels.
        for (TrackPart t : tracks) {
            t.setSmall(small);
        }
    }

    public boolean isSmall() {
        return isSmall;
    }

    public void setBelowTrackPartRowHandler(TrackRowLayout belowTrackPartRowHandler) {
        this.belowTrackPartRowHandler = belowTrackPartRowHandler;
    }


    public void selectATrackPart(TrackPart selectedPart) {
        // Moves the selected part in the tracks list to the index held by the first part of its
        // line. The layout only changes at the next shotAllTrackPart call.
        if (lines.size() > 0) {
            for (List<TrackPart> line : lines) {
                if (line.contains(selectedPart)) {
                    TrackPart first = line.get(0);
                    if (first != selectedPart) {
                        // The index is read before the removal, so the insert position is counted
                        // against the list that still holds the selected part.
                        int firstIndex = tracks.indexOf(first);
                        tracks.remove(selectedPart);
                        tracks.add(firstIndex, selectedPart);
                    }
                    break;
                }
            }
        }
    }
}
