/*
 * Holds a track listing as an int total plus a list of TracksBean. Each TracksBean carries scalar
 * fields, nested single records (waveform, rating, preview, user, cover) and six lists of entries
 * that share the id, pretty_id and title shape. Every class is a mutable holder with plain getters
 * and setters and no logic. Each one implements Serializable so a whole OnlineMusicData graph can
 * go through Java serialization, for example as a Bundle extra. No serialVersionUID is declared,
 * so the default one is computed from each class's structure, and adding, removing or renaming a
 * field makes previously serialized forms unreadable.
 */
package com.obmedex.proads.onlinemusic.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineMusicData implements Serializable {

    /**
     * Defaults to 0 until set. Nothing here ties it to tracks.size(), so the two can differ.
     */
    private int total;
    /**
     * Null until setTracks is called; readers should check for null before iterating.
     */
    private List<TracksBean> tracks;

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are visible through this bean.
     */
    public List<TracksBean> getTracks() {
        return tracks;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTracks(List<TracksBean> tracks) {
        this.tracks = tracks;
    }

    /**
     * Static nested, so it can be created and serialized without an OnlineMusicData instance.
     * Every object it references must also be serializable, or writing it throws
     * NotSerializableException.
     */
    public static class TracksBean implements Serializable {

        private WaveformBean waveform;
        private String state;
        private RatingBean rating;
        /**
         * A boolean despite its name, so it holds only true or false and defaults to false.
         */
        private boolean content_id;
        private boolean pro;
        /**
         * Both timestamps are 32-bit ints that default to 0. A value outside the int range cannot
         * be stored in these fields.
         */
        private int created_at;
        private int updated_at;
        private PreviewBean preview;
        private int bpm;
        /**
         * The only fractional field in the track; bpm, by contrast, is an int.
         */
        private double duration;
        private String name;
        private UserBean user;
        private CoverBean cover;
        /**
         * Kept as a String, so ids are compared with equals, not by number.
         */
        private String id;
        /**
         * Each of these six lists stays null until its setter is called, and an empty list is
         * distinct from an unset one. Whatever List implementation is stored must itself be
         * serializable, as ArrayList is, for the track to serialize.
         */
        private List<TagsBean> tags;
        private List<MoodsBean> moods;
        private List<InstrumentsBean> instruments;
        private List<TemposBean> tempos;
        private List<GenresBean> genres;
        private List<ThemesBean> themes;

        public WaveformBean getWaveform() {
            return waveform;
        }

        public String getState() {
            return state;
        }

        public RatingBean getRating() {
            return rating;
        }

        /**
         * Boolean getters use the "is" prefix while the others use "get"; the underscore in the
         * name mirrors the field.
         */
        public boolean isContent_id() {
            return content_id;
        }

        public boolean isPro() {
            return pro;
        }

        public int getCreated_at() {
            return created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public PreviewBean getPreview() {
            return preview;
        }

        public int getBpm() {
            return bpm;
        }

        public double getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public UserBean getUser() {
            return user;
        }

        public CoverBean getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public List<MoodsBean> getMoods() {
            return moods;
        }

        public List<InstrumentsBean> getInstruments() {
            return instruments;
        }

        public List<TemposBean> getTempos() {
            return tempos;
        }

        public List<GenresBean> getGenres() {
            return genres;
        }

        public List<ThemesBean> getThemes() {
            return themes;
        }

        public void setWaveform(WaveformBean waveform) {
            this.waveform = waveform;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setRating(RatingBean rating) {
            this.rating = rating;
        }

        public void setContent_id(boolean content_id) {
            this.content_id = content_id;
        }

        public void setPro(boolean pro) {
            this.pro = pro;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public void setPreview(PreviewBean preview) {
            this.preview = preview;
        }

        public void setBpm(int bpm) {
            this.bpm = bpm;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public void setCover(CoverBean cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public void setMoods(List<MoodsBean> moods) {
            this.moods = moods;
        }

        public void setInstruments(List<InstrumentsBean> instruments) {
            this.instruments = instruments;
        }

        public void setTempos(List<TemposBean> tempos) {
            this.tempos = tempos;
        }

        public void setGenres(List<GenresBean> genres) {
            this.genres = genres;
        }

        public void setThemes(List<ThemesBean> themes) {
            this.themes = themes;
        }

        /**
         * Width and height are ints defaulting to 0, and url is null until set. No dimension is
         * checked against the url.
         */
        public static class WaveformBean implements Serializable {

            private int width;
            private int height;
            private String url;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public String getUrl() {
                return url;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Four int scores that default to 0. This total is independent of OnlineMusicData's total.
         */
        public static class RatingBean implements Serializable {

            private int melody;
            private int sound;
            private int total;
            private int curator_score;

            public int getMelody() {
                return melody;
            }

            public int getSound() {
                return sound;
            }

            public int getTotal() {
                return total;
            }

            public int getCurator_score() {
                return curator_score;
            }

            public void setMelody(int melody) {
                this.melody = melody;
            }

            public void setSound(int sound) {
                this.sound = sound;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public void setCurator_score(int curator_score) {
                this.curator_score = curator_score;
            }
        }

        /**
         * Mixes typed fields with two Object fields; size, like the timestamps, is a 32-bit int.
         */
        public static class PreviewBean implements Serializable {

            /**
             * Declared as Object, so any value can be stored and readers must check its runtime
             * type before casting. For the preview to serialize, the stored value must be
             * serializable, as boxed numbers and Strings are.
             */
            private Object sample_rate;
            private String media_format;
            /**
             * Same as sample_rate: an Object whose concrete type is set by whoever calls the
             * setter.
             */
            private Object channels;
            private int updated_at;
            private String url;
            private String name;
            private String id;
            /**
             * An int, so a value above Integer.MAX_VALUE cannot be held here.
             */
            private int size;
            private int created_at;

            public Object getSample_rate() {
                return sample_rate;
            }

            public String getMedia_format() {
                return media_format;
            }

            public Object getChannels() {
                return channels;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            /**
             * Returned as stored; no check is made that it is a well-formed address.
             */
            public String getUrl() {
                return url;
            }

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }

            public int getSize() {
                return size;
            }

            public int getCreated_at() {
                return created_at;
            }

            public void setSample_rate(Object sample_rate) {
                this.sample_rate = sample_rate;
            }

            public void setMedia_format(String media_format) {
                this.media_format = media_format;
            }

            public void setChannels(Object channels) {
                this.channels = channels;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setCreated_at(int created_at) {
                this.created_at = created_at;
            }
        }

        /**
         * Same three-String shape as the category beans below but with name in place of title, so
         * it cannot be swapped with them.
         */
        public static class UserBean implements Serializable {

            private String id;
            private String pretty_id;
            private String name;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getName() {
                return name;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Two Strings that are null until set. Only a thumbnail url is held, with no size fields,
         * unlike WaveformBean.
         */
        public static class CoverBean implements Serializable {

            private String id;
            private String thumb_url;

            public String getId() {
                return id;
            }

            public String getThumb_url() {
                return thumb_url;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setThumb_url(String thumb_url) {
                this.thumb_url = thumb_url;
            }
        }

        /**
         * Instruments, genres, moods, tempos, tags and themes share an identical shape (id,
         * pretty_id and title as Strings) but are separate types. A list of one kind cannot be
         * passed where another is expected without converting each entry.
         */
        public static class InstrumentsBean implements Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Identical in layout to InstrumentsBean; its fields are null until their setters run.
         */
        public static class GenresBean implements Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Identical in layout to InstrumentsBean; it is held only through TracksBean's moods list.
         */
        public static class MoodsBean implements Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Identical in layout to InstrumentsBean; it is unrelated to the int bpm on TracksBean.
         */
        public static class TemposBean implements Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Identical in layout to InstrumentsBean; it implements Serializable like every other
         * nested type, which TracksBean needs for its tags list to serialize.
         */
        public static class TagsBean implements  Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * The last of the six category types, identical in layout to InstrumentsBean. Changing any
         * of its fields changes its default serialVersionUID.
         */
        public static class ThemesBean implements Serializable {

            private String id;
            private String pretty_id;
            private String title;

            public String getId() {
                return id;
            }

            public String getPretty_id() {
                return pretty_id;
            }

            public String getTitle() {
                return title;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPretty_id(String pretty_id) {
                this.pretty_id = pretty_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
