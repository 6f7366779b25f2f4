/*
 * Lays out every track part on one line, with no overlap checks. Each part is vertically centred,
 * and the height covers one line when any parts exist. The row below is then moved to start under
 * this row. selectATrackPart is overridden to do nothing, so selection never reorders this row's
 * parts.
 */
package nobo.svideop.videotracks.trackrows;

import java.util.List;

import nobo.svideop.videotracks.parttracks.TrackPart;

public class SingleRowLayout extends TrackRowLayout {
    public SingleRowLayout(List<TrackPart> tracks) {
        super(tracks);
    }

    @Override
    public void shotAllTrackPart() {
        float lineTop = topMagin + topPadding;
        for (TrackPart t : tracks) {
            float th = t.getTrackHeight();
            t.setTopMobile((lineHeight - th) / 2 + lineTop);
            t.update();
        }
        // With no parts, the height is only topPadding and the row below starts right after it.
        if (tracks.size() > 0) {
            lineTop += lineHeight;
        }
        height = lineTop - topMagin;
        if (belowTrackPartRowHandler != null) {
            belowTrackPartRowHandler.changeAllTopMobile(lineTop);
        }
    }

    @Override
    public void selectATrackPart(TrackPart trackPart) {

    }
}
