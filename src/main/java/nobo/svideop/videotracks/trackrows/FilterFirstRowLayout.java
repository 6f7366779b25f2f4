/*
 * Packs track parts into lines, but first puts every filter part on one shared line whatever their
 * overlaps. All other parts are then placed on the first line that has no overlap with them,
 * starting a new line when none fits. Filter parts can therefore share a line with non-filter
 * parts that fit. The lines are stacked downward from topMagin plus topPadding, which sets the row
 * height and pushes the next row down.
 */
package nobo.svideop.videotracks.trackrows;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.FilterPart;

import nobo.svideop.videotracks.parttracks.TrackPart;

public class FilterFirstRowLayout extends TrackRowLayout {
    public FilterFirstRowLayout(List<TrackPart> tracks) {
        super(tracks);
    }

    @Override
    public void shotAllTrackPart() {
        lines.clear();
        List<TrackPart> filterTracks = new ArrayList<>();
        List<TrackPart> otherTracks = new ArrayList<>();
        for (TrackPart t : tracks) {
            if (t.getPart() instanceof FilterPart) {
                filterTracks.add(t);
            } else {
                otherTracks.add(t);
            }
        }

        // The filter line is created only when filter parts exist, so a row without filters packs
        // the same way as the base layout.
        if (filterTracks.size() > 0) {
            lines.add(filterTracks);
        }

        // First fit: each part joins the earliest line where no existing member's contains check
        // succeeds.
        for (TrackPart t : otherTracks) {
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

            // A new line is opened when no line accepted the part, or when there were no lines at
            // all.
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
                // Centres each part within its line by splitting the spare height equally above
                // and below.
                t.setTopMobile((lineHeight - th) / 2 + lineTop);
                t.update();
            }
            // This check is always true inside the loop, so each line adds exactly one lineHeight.
            if (lines.size() > 0) {
                lineTop += lineHeight;
            }
        }

        // The height covers topPadding plus every line, measured from this row's top.
        height = lineTop - topMagin;
        if (belowTrackPartRowHandler != null) {
            belowTrackPartRowHandler.changeAllTopMobile(lineTop);
        }

    }
}
