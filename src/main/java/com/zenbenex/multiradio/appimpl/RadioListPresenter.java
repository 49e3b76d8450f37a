/*
 * Presenter for a paged list of radio channels. It builds a PageDataProvider from PageInitData
 * through PageManager and hands it, with the channel list, to the view. It listens to playback
 * events via AppRadioHelper and to database change broadcasts via DbChangeHelper, and turns item
 * taps into play, stop, favorite and expand actions. It tracks the current channel id (-1 for
 * none) and the playback status to mark the active item, and asks the view to select the current
 * channel once it is found in the list. onAttach must precede onDetach and onStart must precede
 * onStop, because those pairs create and release the helpers.
 */
package com.zenbenex.multiradio.appimpl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenbenex.multiradio.adapters.helpers.FavoriteItemListener;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.domain.ChannelRepository;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataCache;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.baseimpl.PageInitData;
import com.zenbenex.radio.pageloading.baseimpl.PageManager;
import com.zenbenex.radio.presenters.DbChangeHelper;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radio.service.handlers.ChannelListHandler;
import com.zenbenex.radio.service.helpers.AppRadioHelper;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;

import java.util.ArrayList;
import java.util.List;

public class RadioListPresenter
        implements AppRadioHelper.ChannelEventsListener, DbChangeHelper.OnDbChangeListener,
        FavoriteItemListener.ItemFavoriteStateProvider, PageLoadingStateListener {
    // fields
    private int screenId;
    /**
     * Tag sent with every broadcast this presenter makes, and returned to DbChangeHelper as this
     * listener's tag.
     */
    private String dbChangeListenerTag;
    private Context context;
    private PageManager pageManager;
    private ChannelRepository channelRepository;
    private AppRadioHelper radioHelper;
    private PageInitData pageInitData;
    private PageDataCache<DbChannel> pageDataCache;
    /**
     * When true, the list is rebuilt empty on every onStart; when false, it is filled once from
     * the cache in the constructor.
     */
    private boolean clearOnStart;
    /**
     * The same list object is handed to the view in reset; every position-based action indexes
     * into it and ignores positions outside it.
     */
    private List<DbChannel> channels;
    private PageDataProvider<DbChannel> pageDataProvider;
    /**
     * -1 means no current channel; it is set back to -1 on start, on a stop status, on radio
     * errors and when the current channel is tapped again.
     */
    private int currentRadioId = -1;
    /**
     * Null until the service reports a status, so expandToPlayer sets no channel before then.
     */
    private RadioPlayerHandler.RadioPlaybackStatus playbackStatus;
    private DbChangeHelper dbChangeHelper;
    /**
     * Package-visible so PresenterChannelFoundCallback can read it; view updates for loading,
     * favorites and selection are skipped while it is false.
     */
    boolean started;
    RadioListView view;
    /**
     * Set once the current channel's position has been delivered, so further item-count changes
     * start no new search; cleared on start and when a new channel is reported.
     */
    protected boolean selectItemIsFound;
    /**
     * Main-looper handler passed to the channel search; the finders shown post their result
     * through a non-null handler, so here it runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from onStartLoading until the first non-empty item count, so showNotEmptyLoadResult
     * fires once per load.
     */
    private boolean loading = false;

    public RadioListPresenter(@NonNull Context context, @NonNull RadioListView view, @NonNull PageManager pageManager,
                              @NonNull ChannelRepository channelRepository, @NonNull PageInitData pageInitData,
                              @Nullable PageDataCache<DbChannel> pageDataCache, int screenId, @Nullable String dbChangeListenerTag,
                              boolean clearOnStart) {
        this.context = context;
        this.pageManager = pageManager;
        this.view = view;
        this.channelRepository = channelRepository;
        this.pageInitData = pageInitData;
        this.pageDataCache = pageDataCache;
        this.screenId = screenId;
        this.dbChangeListenerTag = dbChangeListenerTag;
        this.clearOnStart = clearOnStart;
        // Without clearOnStart, the cached list is loaded once, here; with it, onStart builds an
        // empty list each time instead.
        if (!clearOnStart) {
            reset(false);
        }
    }

    //*****************************************************************************************************************
    // Life Cycle
    //*****************************************************************************************************************
    public void onAttach(Activity activity) {
        // Unregistered in onDetach; calling onDetach without onAttach would throw
        // NullPointerException on this field.
        dbChangeHelper = new DbChangeHelper(context, this);
    }

    public void onStart() {
        started = true;
        // Forgets the previous channel and selection; the current channel and status are requested
        // afresh from the service just below.
        setCurrentRadioId(-1);
        selectItemIsFound = false;
        // A new helper is made on each start, and onStop unregisters it.
        radioHelper = new AppRadioHelper(context, this, MultiRadioService.class);
        radioHelper.requestChannelInfo();
        radioHelper.requestPlaybackStatus();
        if (clearOnStart) {
            reset(true);
        }
        // With no page to load, the empty state is shown at once.
        if (pageInitData == null) {
            view.showEmptyLoadResult();
        }
    }

    public void onStop() {
        started = false;
        radioHelper.unregister();
    }

    public void onDetach() {
        started = false;
        dbChangeHelper.unregister();
    }

    @Override
    public boolean isItemFavorite(int position) {
        // Out-of-range positions, or a missing list, count as not favorite instead of throwing.
        return channels != null && position >= 0 && position < channels.size() ?
                isChannelFavorite(channels.get(position)) : false;
    }

    @Override
    public void onItemCountChange(int size) {
        // Example: onStartLoading sets loading, and a count of 0 leaves it set. A later count of
        // 20 shows the non-empty result and clears the flag, so further counts do not show it
        // again.
        if (loading && size > 0) {
            if (started) {
                view.showNotEmptyLoadResult();
            }
            loading = false;
        }

        // Each non-empty count retries the selection until the current channel has been found.
        if (size > 0) {
            selectItemIfNeeded();
        }
    }

    public int getScreenId() {
        return screenId;
    }

    //*****************************************************************************************************************
    // Broadcast listeners
    //*****************************************************************************************************************
    @Override
    public String getDbChangeListenerTag() {
        return dbChangeListenerTag;
    }

    @Override
    public void onFavoritesChanged(boolean fromMe) {
        // Changes flagged fromMe are ignored; others rebuild the list empty only if the view opts
        // in for that kind of change.
        if (!fromMe && view.clearOnFavoritesChanged()) {
            reset(true);
        }
    }

    @Override
    public void onHistoryChanged(boolean fromMe) {
        if (!fromMe && view.clearOnHistoryChanged()) {
            reset(true);
        }
    }

    @Override
    public void onCustomChanged(boolean fromMe) {
        if (!fromMe && view.clearOnCustomChanged()) {
            reset(true);
        }
    }

    //*****************************************************************************************************************
    // Load page listeners
    //*****************************************************************************************************************
    @Override
    public void onStartLoading() {
        // loading is set even while stopped so the non-empty result is still tracked; only the
        // view update depends on started.
        if (started) {
            view.showStartLoading();
        }
        loading = true;
    }

    @Override
    public void onStopLoading(int size) {
        // Only the empty case is shown here; the non-empty case is shown from onItemCountChange.
        if (size == 0 && started) {
            view.showEmptyLoadResult();
        }
    }

    //*****************************************************************************************************************
    // Radio Events
    //*****************************************************************************************************************

    @Override
    public void onRadioInfo(RadioStreamData radioStreamData, String cookie) {
        //ignoring
    }

    @Override
    public void onChannelPlay(int channelId) {
        // Marks the channel as played in the repository on every play event the service reports,
        // whichever screen started it.
        channelRepository.setPlayed(channelId);
    }

    @Override
    public void onPlaybackStatus(RadioPlayerHandler.RadioPlaybackStatus playbackStatus) {
        this.playbackStatus = playbackStatus;
        // Other statuses are only stored. Play and stop redraw the list so the active-item marker
        // follows the status.
        switch (playbackStatus) {
            case PLAYBACK_STATUS_PLAY:
                view.notifyList();
                break;
            case PLAYBACK_STATUS_STOP:
                // The current id is cleared before the redraw, so no item shows as active.
                setCurrentRadioId(-1);
                view.notifyList();
                break;
        }
    }

    @Override
    public void onRadioError(Throwable t) {
        // Clears the current channel without redrawing the list.
        setCurrentRadioId(-1);
    }

    @Override
    public void onPlaybackData(RadioPlayerHandler.RadioPlaybackData playbackData) {

    }

    @Override
    public void onChannelInfo(ChannelHandler.ChannelInfo channelInfo) {
        // Example: if channel 12 is reported, the current id becomes 12, the list redraws, and the
        // search for 12 restarts even if an earlier channel had been found.
        setCurrentRadioId(channelInfo.channelId);
        view.notifyList();
        selectItemIsFound = false;
        selectItemIfNeeded();
    }

    //*****************************************************************************************************************
    // Actions
    //*****************************************************************************************************************

    public void playChannel(DbChannel channel) {
        int channelId = channel.dbData.id;
        // Tapping the current channel toggles it off. For example, with current id 5, tapping
        // channel 5 stops playback and clears the id. Tapping channel 7 plays 7, makes it current
        // and broadcasts a history change.
        if (channelId == getCurrentRadioId()) {
            radioHelper.stopPlayback();
            setCurrentRadioId(-1);
        } else {
            radioHelper.playChannel(channelId, channel.channelData);
            setCurrentRadioId(channelId);
            sendHistoryChanged();
            view.onChannelPlay();
        }
    }

    public void playChannelItem(int position) {
        if (channels != null && position >= 0 && position < channels.size()) {
            playChannel(channels.get(position));
            // Page state is saved after the play request, and only for valid positions.
            savePageState(position);
        }
    }

    protected void expandPlayer() {
        view.expandPlayer();
    }

    public void expandChannelItem(int position) {
        if (channels != null && position >= 0 && position < channels.size()) {
            DbChannel selectedChannel = channels.get(position);
            int channelId = selectedChannel.dbData.id;
            // Unlike playChannel, an already-current channel is left playing rather than stopped.
            if (channelId != getCurrentRadioId()) {
                radioHelper.playChannel(channelId, selectedChannel.channelData);
                setCurrentRadioId(channelId);
                sendHistoryChanged();
            }
            savePageState(position);
        }
        // The player is expanded even when the position is invalid.
        expandPlayer();
    }

    public void expandToPlayer() {
        // Only after a reported stop is the first list item handed to the service with setChannel,
        // without playing it. With no status yet, or while playing, nothing is set.
        if (playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_STOP) {
            DbChannel firstChannel = getFirstChannel();
            if (firstChannel != null) {
                radioHelper.setChannel(firstChannel.dbData.id, firstChannel.channelData);
            }
        }
        expandPlayer();
    }

    public boolean flipChannelItemFavorite(int position) {
        if (channels != null && position >= 0 && position < channels.size()) {
            // When started, the list is redrawn even if the repository reported no change.
            boolean result = flipChannelFavorite(channels.get(position).dbData.id);
            if (started) {
                view.notifyList();
            }
            return result;
        }
        return false;
    }

    public boolean flipChannelFavorite(int channelId) {
        // Reads the current state from the repository and writes the opposite.
        return setChannelFavorite(channelId, !isChannelFavorite(channelId));
    }

    public boolean setChannelItemFavorite(int position, boolean favorite) {
        if (channels != null && position >= 0 && position < channels.size()) {
            boolean result = setChannelFavorite(channels.get(position).dbData.id, favorite);
            if (started) {
                view.notifyList();
            }
            return result;
        }
        return false;
    }

    public boolean setChannelFavorite(int channelId, boolean favorite) {
        boolean result = channelRepository.setChannelFavorite(channelId, favorite);
        // The favorites broadcast goes out only when the repository returns true.
        if (result) {
            DbChangeHelper.sendChanging(getContext(), ".db.EVENT_FAVORITES_CHANGED", getDbChangeListenerTag());
        }
        return result;
    }

    public void reset(boolean clear) {
        // Without PageInitData, no provider is built and the view is given none.
        if (pageInitData != null) {
            // Each call creates a new provider from the page's provider id and Bundle; the
            // unchecked cast assumes it yields DbChannel items.
            pageDataProvider =
                    (PageDataProvider<DbChannel>) pageManager.get(pageInitData.getPageProviderId()).createProvider(pageInitData.getPageProviderBundle());
            if (clear) {
                // With clear, any cached data is dropped and the view starts from an empty list.
                this.channels = new ArrayList<>();
            } else {
                if (pageDataCache != null) {
                    // Cached data is keyed by the new provider's list tag; with no cache or no
                    // entry, the code falls back to an empty list.
                    this.channels = pageDataCache.getPageData(pageDataProvider.getListTag());
                }
                if (this.channels == null) {
                    this.channels = new ArrayList<>();
                }
            }
            if (pageDataProvider != null) {
                view.setPageProvider(pageDataProvider, channels, this);
            }
        }
    }

    /**
     * Implemented by the screen. The clearOn methods decide whether broadcast changes rebuild the
     * list, and needItemSelecting decides whether the current channel is searched for and
     * selected.
     */
    public interface RadioListView {
        void setPageProvider(@NonNull PageDataProvider<DbChannel> provider, @NonNull List<DbChannel> list,
                             @NonNull PageLoadingStateListener loadStateListener);
        boolean clearOnFavoritesChanged();
        boolean clearOnHistoryChanged();
        boolean clearOnCustomChanged();
        void notifyList();
        void showStartLoading();
        void showEmptyLoadResult();
        void showNotEmptyLoadResult();
        void expandPlayer();
        void onChannelPlay();
        boolean needItemSelecting();
        void selectItem(int position);
    }

    /**
     * Stores the page and its list in the cache under the provider's list tag, then passes the
     * page and the tapped position to the service's channel list handler.
     */
    private void savePageState(int position) {
        if (pageDataCache != null) {
            pageDataCache.saveLastPageInitData(pageInitData);
            pageDataCache.savePageData(pageDataProvider.getListTag(), channels);
        }
        ChannelListHandler.setPageInitData(getContext(), MultiRadioService.class,
                pageInitData, position);
    }

    private DbChannel getFirstChannel() {
        // Null when no provider has been built or the list is empty.
        return pageDataProvider != null && channels != null && channels.size() > 0 ?
                channels.get(0) : null;
    }

    public ChannelRepository getChannelRepository() {
        return channelRepository;
    }

    public int getCurrentRadioId() {
        return currentRadioId;
    }

    public void setCurrentRadioId(int radioId) {
        this.currentRadioId = radioId;
    }


    public void sendHistoryChanged() {
        DbChangeHelper.sendChanging(getContext(), ".db.EVENT_HISTORY_CHANGED", getDbChangeListenerTag());
    }

    public void sendFavoritesChanged() {
        DbChangeHelper.sendChanging(getContext(), ".db.EVENT_FAVORITES_CHANGED", getDbChangeListenerTag());
    }

    public boolean removeChannel(int channelId) {
        return channelRepository.removeChannel(channelId);
    }


    public boolean isChannelFavorite(DbChannel channel) {
        return channelRepository.isChannelFavorite(channel.dbData.id);
    }

    public boolean isChannelFavorite(int channelId) {
        return channelRepository.isChannelFavorite(channelId);
    }

    public boolean isChannelActive(DbChannel channel) {
        // A channel is active only when it is current and the status is play; under any other
        // status it is not marked.
        return channel.dbData.id == getCurrentRadioId()
                && playbackStatus == RadioPlayerHandler.RadioPlaybackStatus.PLAYBACK_STATUS_PLAY;
    }

    public Context getContext() {
        return context;
    }

    private void selectItemIfNeeded() {
        // Searches only when the view wants selection, a channel is current, and it has not been
        // found yet.
        if (view.needItemSelecting() && currentRadioId != -1) {
            if (!selectItemIsFound) {
                findChannelInList(currentRadioId);
            }
        }
    }

    private void findChannelInList(int channelId) {
        // Each search gets a new callback bound to this presenter and the main-looper handler.
        FindItemTask.findChannelAdapterId(channels, channelId, new PresenterChannelFoundCallback(this), handler);
    }

}
