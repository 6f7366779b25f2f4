/*
 * Subclassing keeps the ArrayList<Asset> type at runtime so Gson can build a list of Asset; the
 * store argument is unused.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import com.google.gson.reflect.TypeToken;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Asset;

import java.util.ArrayList;

class VideoListTypeToken extends TypeToken<ArrayList<Asset>> {
    VideoListTypeToken(SettingsStore store) {
    }
}
