/*
 * Keeps a project's filter parts from overlapping and picks the GPU filter to draw at each play
 * time. changeFilterPart inserts a part by trimming, removing or splitting the existing parts it
 * overlaps. createFilterPart builds the part class for a filter type, including stepped sequences,
 * and adds it to the project. playTime scans the project's parts for the current time and pushes
 * time, canvas height and touch scale into the current filter group. It builds a new filter when
 * the type or the spotlight part changes and reports it to the listener.
 */
package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.filterparts.BulgeFilterPart;
import mobi.alriro.ffplayerlib.filterparts.SwirlFilterPart;
import mobi.alriro.ffplayerlib.filterparts.FilterSupplier;
import mobi.alriro.ffplayerlib.core.MultipleFilterPart;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.Project;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.BgVideoScaleChangeListener;
import nobo.svideop.lib.filter.gpu.effect.FilterHeightChangeListener;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;

public class FilterPartHandler {
    private long nowPlayTime;
    /**
     * This is the part found by the last playTime call, or null when no part contained that time.
     */
    private FilterPart nowFilterPart;
    /**
     * playTime compares this against the newly found type to decide whether a new filter must be
     * built.
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private Project videoProject;
    private GPUImageFilter nowFilter;
    /**
     * The list is fetched from the project once, in the constructor. destroy walks this list,
     * while the other methods ask the project each time.
     */
    private List<FilterPart> filterParts;
    private FilterHandlerListener filterHandlerListener;
    private Context context;

    /**
     * The height and the two scales are pushed into matching filters on each playTime call, not
     * when they are set.
     */
    private float canvasHeight;
    private float xScaleTouchFilter = 1.0f;
    private float yScaleTouchFilter = 1.0f;

    public FilterPartHandler(Project videoProject, Context context) {
        this.videoProject = videoProject;
        this.filterParts = videoProject.getFilterParts();
        this.context = context;
    }

    public FilterPart changeFilterPart(FilterPart filterPart) {
        if (filterPart == null) {
            return null;
        }
        // The part is removed first so that, if it is already in the project, the overlap scan
        // below never compares it with itself.
        videoProject.removeFilterPart(filterPart);
        // newParts holds the inserted part plus any tails split off old parts. They reach the
        // project only after the scan, so the iterated list changes only through iterator.remove.
        List<FilterPart> newParts = new ArrayList<FilterPart>();
        newParts.add(filterPart);
        for (Iterator<FilterPart> iterator = videoProject.getFilterParts().iterator(); iterator.hasNext(); ) {
            FilterPart oldFilterPart = iterator.next();
            // The old end is saved before any trimming because the split case shrinks the old part
            // but still needs its original end for the tail.
            long oldEndTime = oldFilterPart.getEndTime();
            // When the old part starts inside the new one, it is dropped if the new one also
            // reaches its end. Otherwise its start moves just past the new end; for example, new
            // 1000-2000 and old 1500-3000 leave the old part at 2001-3000.
            if (filterPart.contains(oldFilterPart.getStartTime())) {

                if (filterPart.getEndTime() >= oldFilterPart.getEndTime()) {
                    iterator.remove();
                } else {
                    oldFilterPart.setStartTime(filterPart.getEndTime() + 1);
                }
            } else if (filterPart.contains(oldFilterPart.getEndTime())) {
                // When the old part ends inside the new one, its end is pulled back to just before
                // the new start; for example, old 0-1500 and new 1000-2000 leave the old part at
                // 0-999.
                if (filterPart.getStartTime() <= oldFilterPart.getStartTime()) {
                    iterator.remove();
                } else {
                    oldFilterPart.setEndTime(filterPart.getStartTime() - 1);
                }
            } else if (oldFilterPart.contains(filterPart.getStartTime()) && oldFilterPart.contains(filterPart.getEndTime())) {
                // Here the new part lies inside the old one, and ends within 100 of each other
                // count as matching. Both ends matching drops the old part, a matching start keeps
                // only the old part after the new end (old 0-5000 with new 50-2000 becomes
                // 2001-5000), a matching end keeps only the old part before the new start, and
                // otherwise the old part is split.
                if (Math.abs((filterPart.getStartTime() - oldFilterPart.getStartTime())) < 100 && Math.abs(filterPart.getEndTime() - oldFilterPart.getEndTime()) < 100) {
                    iterator.remove();
                } else if (Math.abs((filterPart.getStartTime() - oldFilterPart.getStartTime())) < 100) {
                    oldFilterPart.setStartTime(filterPart.getEndTime() + 1);
                } else if (Math.abs(filterPart.getEndTime() - oldFilterPart.getEndTime()) < 100) {
                    oldFilterPart.setEndTime(filterPart.getStartTime() - 1);
                } else {
                    // The old part is split around the new one, e.g. old 0-9000 and new 3000-4000
                    // give 0-2999 and 4001-9000. A flicker part's type field holds its current step,
                    // so the tail takes its flicker type.
                    oldFilterPart.setEndTime(filterPart.getStartTime() - 1);
                    GPUFilterType oldType = oldFilterPart instanceof MultipleFilterPart ? ((MultipleFilterPart) oldFilterPart).createMemento().getFlickerType() : oldFilterPart.getFilterType();
                    newParts.add(new FilterPart(oldType, filterPart.getEndTime() + 1, oldEndTime));
                }

            }

        }
        // The inserted part goes in as it is. Each tail is rebuilt through createFilterPart so a
        // stepped type gets its step list again, and createFilterPart adds the tail to the project
        // itself.
        for (FilterPart filterPart1 : newParts) {
            if (filterPart1 == filterPart) {
                videoProject.addFilterPart(filterPart1);
            } else {
                createFilterPart(filterPart1.getFilterType(), filterPart1.getStartTime(), filterPart1.getEndTime());
            }
        }
        return filterPart;
    }

    /**
     * Stepped types become a MultipleFilterPart holding an ordered list of steps, each a filter
     * type with a number. Spotlight types become a SpotlightFilterPart, bulge and swirl types get
     * their own part classes, and any other type becomes a plain FilterPart.
     */
    public FilterPart createFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        FilterPart filterPart;

        if (filterType == GPUFilterType.VIDEO_BIG1) {
            filterPart = new MultipleFilterPart(filterType, startTime, endTime);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.VIDEO_BIG1, 120);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.NOFILTER, 50);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.VIDEO_BIG1_1, 120);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.NOFILTER, 400);

        } else if (filterType == GPUFilterType.VIDEO_BIG2) {
            filterPart = new MultipleFilterPart(filterType, startTime, endTime);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 180);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.NOFILTER, 300);
        } else if (filterType == GPUFilterType.VIDEO_INVERT){
            filterPart = new MultipleFilterPart(filterType, startTime, endTime);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 120);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.NOFILTER, 120);
        } else if (filterType == GPUFilterType.SPOTLIGHT) {
            // Spotlight parts also take the project and an interval of 200, and their frames are
            // released in destroy.
            filterPart = new SpotlightFilterPart(filterType, startTime, endTime ,videoProject);
            ((SpotlightFilterPart) filterPart).setIntervalTime(200);
        }
        else if (filterType == GPUFilterType.INVERT_FLASH) {
            filterPart = new MultipleFilterPart(filterType, startTime, endTime);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 120);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.NOFILTER, 100);
        }
        else if (filterType == GPUFilterType.LIGHTNING) {
            //<!--闪电的时间有多段  内在时间固定，外在时间可以变化-->

            filterPart = new MultipleFilterPart(filterType, startTime, endTime);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 1000);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 100);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);

            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 600);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_1, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_3, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_1, 60);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 700);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_3, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilterPart) filterPart).addFilterItem(filterType, 100);
        } else if (filterType == GPUFilterType.VIDEO_BULGE) {
            filterPart = new BulgeFilterPart(filterType, startTime, endTime);
        } else if (filterType == GPUFilterType.VIDEO_SWIRL) {
            filterPart = new SwirlFilterPart(filterType, startTime, endTime);
        } else {
            filterPart = new FilterPart(filterType, startTime, endTime);
        }
        // The part is added without any overlap check, so callers that need the parts kept apart
        // should go through changeFilterPart.
        videoProject.addFilterPart(filterPart);
        return filterPart;
    }

    /**
     * Releases the frames of each spotlight part in the list captured at construction and leaves
     * the other parts untouched.
     */
    public void destroy() {
        for (FilterPart part : filterParts) {
            if (part instanceof SpotlightFilterPart) {
                ((SpotlightFilterPart) part).releaseFrames();
            }
        }
    }

    public GPUImageFilter getNowFilter() {
        return nowFilter;
    }

    public FilterPart getNowFilterPart() {
        return nowFilterPart;
    }

    public void playTime(long nowPlayTime) {
        this.nowPlayTime = nowPlayTime;

        GPUFilterType lastFilterType = this.filterType;
        boolean isFindFilter = false;
        boolean needChangeFilter = false;
        // only the first matching part is compared with a previous spotlight part
        boolean findOneTimeFilter = true;

        // Every part is visited, so when parts overlap the last one containing the time becomes
        // the current part, though each containing part still gets setPlayTime.
        for (int i = 0; i < videoProject.getFilterPartCount(); i++) {
            FilterPart nowFilterPart = videoProject.getFilterPart(i);
            if (nowFilterPart.contains(this.nowPlayTime)) {
                // When the part held in this.nowFilterPart at this point is a spotlight part and
                // differs from the one found, needChangeFilter forces a new filter even with an
                // unchanged type, as when moving between two spotlight parts. A later containing
                // part in the same scan sets it back to false.
                if (findOneTimeFilter && this.nowFilterPart instanceof SpotlightFilterPart) {
                    needChangeFilter = this.nowFilterPart != nowFilterPart;
                    findOneTimeFilter = false;
                } else {
                    needChangeFilter = false;
                }

                isFindFilter = true;
                this.nowFilterPart = nowFilterPart;
                this.nowFilterPart.setPlayTime(this.nowPlayTime); // 设置时间
                this.filterType = this.nowFilterPart.getFilterType();
            }
        }

        // When no part contains the time, the type falls back to NOFILTER. If the type was
        // something else before, the block below then builds the NOFILTER filter from the factory.
        if (!isFindFilter) {
            this.filterType = GPUFilterType.NOFILTER;
            this.nowFilterPart = null;
        }

        // This runs before any filter change below, so a filter built during this call first
        // receives these values on the next call. The time is relative to the part; for example,
        // at 3500 in a part starting at 3000 the filter gets 500.
        if (this.nowFilter != null && this.nowFilter instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) this.nowFilter).getFilters();
            for (GPUImageFilter filter : filters) {
                if (filter instanceof FilterTimeChangeListener) {
                    if (nowFilterPart != null)
                        ((FilterTimeChangeListener) filter).setTime(this.nowPlayTime - nowFilterPart.startTime);
                }
                if (filter instanceof FilterHeightChangeListener) {
                    ((FilterHeightChangeListener) filter).setHeight(this.canvasHeight);
                }
                if (filter instanceof BgVideoScaleChangeListener) {
                    ((BgVideoScaleChangeListener) filter).onXScale(xScaleTouchFilter);
                    ((BgVideoScaleChangeListener) filter).onYScale(yScaleTouchFilter);
                }
            }
        }

        // A new filter is built only on a type change or in the spotlight case, so staying within
        // one plain part keeps the same filter. Spotlight parts return their own filter,
        // FilterSupplier parts create one, and everything else comes from the factory for the
        // type.
        if (needChangeFilter || this.filterType != lastFilterType) {
            if (this.nowFilterPart instanceof SpotlightFilterPart) {
                this.nowFilter = ((SpotlightFilterPart) this.nowFilterPart).getFilter();
            } else if (this.nowFilterPart instanceof FilterSupplier) {
                this.nowFilter = ((FilterSupplier) this.nowFilterPart).createFilter();
            } else {
                this.nowFilter = GPUFilterFactory.createFilterForType(context, this.filterType);
            }
            if (this.filterHandlerListener != null) {
                this.filterHandlerListener.onChangeFilter(this.nowFilter);
            }
        }
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    /**
     * Only the value used by the next comparison in playTime changes. Setting a type other than
     * the current part's makes the next playTime call build and report a filter again.
     */
    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public void setFilterHandlerListener(FilterHandlerListener filterHandlerListener) {
        this.filterHandlerListener = filterHandlerListener;
    }

    public void setxScaleTouchFilter(float xScaleTouchFilter) {
        this.xScaleTouchFilter = xScaleTouchFilter;
    }

    public void setyScaleTouchFilter(float yScaleTouchFilter) {
        this.yScaleTouchFilter = yScaleTouchFilter;
    }

    public interface FilterHandlerListener {
        void onChangeFilter(GPUImageFilter filter);
    }
}
