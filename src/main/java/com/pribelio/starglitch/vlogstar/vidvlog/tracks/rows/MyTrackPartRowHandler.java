/*
 * Packs track parts into stacked lines so that parts that overlap never share a line, then places
 * each line vertically and records the total height. shotAllTrackPart rebuilds the inherited lines
 * from tracks and sets each part's top. It then hands the top left past the last line to the row
 * handler below, if any, so that handler can shift its own parts. Hit testing and selection are
 * no-ops here.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.rows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nobo.svideop.videotracks.trackrows.TrackRowLayout;
import nobo.svideop.videotracks.parttracks.TrackPart;

public class MyTrackPartRowHandler extends TrackRowLayout {
    public MyTrackPartRowHandler(List<TrackPart> trackParts) {
        super(trackParts);
    }

    @Override
    public boolean contains(float y) {
        return false;
    }

    @Override
    public void selectATrackPart(TrackPart trackPart) {

    }

    @Override
    public void shotAllTrackPart() {
        lines.clear();
        boolean faildAdd;
        // Reversing a copy leaves the order of the inherited tracks list untouched, while the last
        // parts in tracks get first pick of the earliest lines.
        List<TrackPart> trackPartsCopy = new ArrayList<>(tracks);
        Collections.reverse(trackPartsCopy);
        // Put each part into the first line where it overlaps no other part, else open a new line
        for (TrackPart part : trackPartsCopy) {
            faildAdd = true;
            for (List<TrackPart> line : lines) {
                // Each line starts as a candidate, and the first overlapping part in it rejects
                // the line.
                faildAdd = false;
                for (TrackPart s : line) {
                    if (s.contains(part)) {
                        faildAdd = true;
                        break;
                    }
                }
                if (!faildAdd) {
                    line.add(part);
                    break;
                }
            }
            // A new line opens when every existing line had an overlap, or when there are no lines
            // yet.
            if (faildAdd || lines.size() == 0) {
                List<TrackPart> strs = new ArrayList<>();
                strs.add(part);
                lines.add(strs);

            }
        }
        float top = topMagin + topPadding;
        float trackHeight = 0;
        for (List<TrackPart> line : lines) {
            for (TrackPart part : line) {
                trackHeight = part.getTrackHeight();
                // Centers the part in its line; with lineHeight 40 and trackHeight 30 the part
                // sits 5 below the line top.
                part.setTopMobile((lineHeight - trackHeight) / 2 + top);
                part.update();
            }
            top -= lineHeight;
        }
        this.height = (lines.size()) * lineHeight;
        if (belowTrackPartRowHandler != null) {
            belowTrackPartRowHandler.changeAllTopMobile(top);
        }

    }
}
