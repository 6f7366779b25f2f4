/*
 * Gson type token for Clip; the constructor ignores its SettingsStore argument.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import com.google.gson.reflect.TypeToken;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Clip;

class ConfigTypeToken extends TypeToken<Clip> {
    ConfigTypeToken(SettingsStore store) {
    }
}
