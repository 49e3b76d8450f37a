/*
 * Keeps a position within a paged list of radio channels and turns next, previous and play-current
 * service intents into channel selections. The page source is a PageInitData, either restored from
 * the cache at construction or delivered by an intent built with setPageInitData. setCurrent looks
 * up its provider in the PageManager, replaces the ChannelPager and broadcasts the new init data.
 * Each move starts a GotoTask on its own thread that loads one channel: on success the pager hands
 * it to ChannelHandler through the service and stores the position in SharedPreferences; on an
 * empty result it falls back to the last good position.
 */
package com.zenbenex.radio.service.handlers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataCache;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.baseimpl.PageInitData;
import com.zenbenex.radio.pageloading.baseimpl.PageManager;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.service.MultiService;

import java.util.List;

public class ChannelListHandler implements ServiceHandler {

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object; the broadcasts from setCurrent run there.
     */
    private Handler handler = new Handler();

    private Service service;
    private PageManager pageManager;

    /**
     * Null until init data arrives from the cache or an intent, and next, previous and
     * play-current do nothing while it is null. Each setCurrent builds a new pager.
     */
    private ChannelPager channelPager;



    public ChannelListHandler(Service service, PageManager pageManager, PageDataCache<?> cache){

        this.service = service;
        this.pageManager = pageManager;

        // With no cached page, no pager is built. Otherwise the position from preferences is
        // reused, 0 if none was ever saved.
        PageInitData pageInitData = cache.loadLastPageInitData();
        if(pageInitData != null){
            setCurrent(pageInitData, getLastPosition());
        }

    }

    @Override
    public void handleMessage(Intent intent) {

        // Senders prepend the package name to the action suffix, while the switch below compares
        // against the bare suffix constants; unknown actions become -1 and do nothing.
        String action = MultiService.filterActionByPackage(intent.getAction(),service);

        int type;
        switch (action){
            case ACTION_SET_PAGE_INIT_DATA:
                type = 0;
                break;
            case ACTION_CHANNEL_NEXT:
                type = 1;
                break;
            case ACTION_CHANNEL_PREVIOUS:
                type = 2;
                break;
            case ACTION_CHANNEL_PLAY_CURRENT:
                type = 3;
                break;
            default:
                type = -1;
        }

        switch (type){
            case 0:
                onSetPageInitDataIntent(intent);
                break;
            case 1:
                nextChannel();
                break;
            case 2:
                previousChannel();
                break;
            case 3:
                currentChannel();
                break;
        }

    }


    private void onSetPageInitDataIntent(Intent intent){

        // Without an id the intent is dropped entirely, with no page change and no saved position.
        // A missing position extra counts as 0.
        final String id = intent.getStringExtra(FIELD_INIT_DATA_ID);
        final String title = intent.getStringExtra(FIELD_INIT_DATA_TITLE);
        final Bundle initDataBundle = intent.getBundleExtra(FIELD_INIT_DATA_BUNDLE);
        int currentPosition = intent.getIntExtra(FIELD_CURRENT_POSITION, 0);

        if(id != null) {

            PageInitData pageInitData = new PageInitData() {
                @Override
                public String getPageTitle() {
                    return title;
                }

                @Override
                public String getPageProviderId() {
                    return id;
                }

                @Override
                public Bundle getPageProviderBundle() {
                    return initDataBundle;
                }
            };

            // Saved before the pager is built, so a later constructor restores this position even
            // if no channel ever loads from it.
            saveLastPosition(currentPosition);
            setCurrent(pageInitData, currentPosition);

        }
    }


    /**
     * Builds the intent that onSetPageInitDataIntent reads, addressed to the given service class
     * and delivered with startService.
     */
    public static void setPageInitData(Context from, Class<?> service, PageInitData pageInitData, int currentPosition){
        Intent intent = new Intent(from, service);
        intent.setAction(from.getPackageName() + ACTION_SET_PAGE_INIT_DATA);
        intent.putExtra(FIELD_INIT_DATA_ID, pageInitData.getPageProviderId());
        intent.putExtra(FIELD_INIT_DATA_TITLE, pageInitData.getPageTitle());
        intent.putExtra(FIELD_INIT_DATA_BUNDLE, pageInitData.getPageProviderBundle());
        intent.putExtra(FIELD_CURRENT_POSITION, currentPosition);
        from.startService(intent);
    }

    /**
     * Broadcast without a component, carrying the same four extras as setPageInitData so a
     * receiver can rebuild the page and position.
     */
    public void sendPageInitData(Context context,  PageInitData pageInitData, int position){
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + EVENT_PAGE_INIT_DATA);
        intent.putExtra(FIELD_INIT_DATA_ID, pageInitData.getPageProviderId());
        intent.putExtra(FIELD_INIT_DATA_TITLE, pageInitData.getPageTitle());
        intent.putExtra(FIELD_INIT_DATA_BUNDLE, pageInitData.getPageProviderBundle());
        intent.putExtra(FIELD_CURRENT_POSITION, position);
        context.sendBroadcast(intent);
    }


    public void setCurrent(final PageInitData pageInitData, final int position){

        PageDataProvider<DbChannel> provider = pageManager.<DbChannel>getPageProvider(pageInitData);
        // A load still running for the old pager must not play or save its channel.
        if (channelPager != null && channelPager.gotoTask != null) {
            channelPager.gotoTask.cancel();
        }
        // The new pager starts at position but loads nothing until a next, previous or
        // play-current action arrives.
        channelPager = new ChannelPager(provider, position);

        // Posted rather than called directly, so the broadcast runs on the handler's thread after
        // setCurrent returns, including when called from the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {

                sendPageInitData(service, pageInitData, position);

            }
        });

    }



    /**
     * One key for every page, so setting a new page overwrites the position saved for the previous
     * one.
     */
    private static final String ITEM_POSITION = "item_position";

    private void saveLastPosition(int position){
        // commit writes synchronously; after a loaded channel this runs on the GotoTask thread.
        getPrefs().edit().putInt(ITEM_POSITION, position).commit();
    }


    private int getLastPosition(){
        return getPrefs().getInt(ITEM_POSITION, 0);
    }

    private SharedPreferences getPrefs(){
        return service.getSharedPreferences("channel_list_settings", Context.MODE_PRIVATE);
    }


    public void nextChannel(){

        if(channelPager != null) {
            channelPager.next();
        }

    }

    public void previousChannel(){
        if(channelPager != null) {
            channelPager.prev();
        }
    }

    private void currentChannel(){
        if(channelPager != null) {
            channelPager.current();
        }
    }

    /**
     * play true comes from current and starts playback; false, from next and previous, only sets
     * the channel. The intent goes straight to service.onStartCommand, so it runs synchronously on
     * the calling GotoTask thread.
     */
    private void playCannel(DbChannel channel, boolean play){

        Intent intent = new Intent();
        if(play) {
            intent.setAction(service.getPackageName() + ChannelHandler.ACTION_RADIO_PLAY_CHANNEL);
        }else{
            intent.setAction(service.getPackageName() + ChannelHandler.ACTION_RADIO_SET_CHANNEL);
        }
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_DATA, channel.channelData);
        intent.putExtra(ChannelHandler.FIELD_RADIO_CHANNEL_ID, channel.dbData.id);
        service.onStartCommand(intent,0,0);

    }



    /**
     * At most one of these is called per task, and neither when the load returns null, the task
     * was cancelled, or the load throws.
     */
    public interface GotoCallback{
        void onChannelReceived(DbChannel channel, int position, boolean toPlay);
        void onEmptyResult();
    }



    public class ChannelPager implements GotoCallback {

        private PageDataProvider<DbChannel> pageProvider;

        /**
         * Advanced before the load finishes, so it can briefly point at a position that turns out
         * to be empty.
         */
        private int currentPosition;

        /**
         * Starts at the restored position, so an empty result before the first success falls
         * back to it.
         */
        private int lastSuccessPosituion;


        public ChannelPager(PageDataProvider<DbChannel> pageProvider, int currentPosition) {

            this.pageProvider = pageProvider;
            this.currentPosition = currentPosition;
            this.lastSuccessPosituion = currentPosition;

        }

        private GotoTask gotoTask = null;

        public void current(){
            gotoPosition(currentPosition, true);
        }

        public void next(){
            // No upper bound is checked; overshooting is undone by onEmptyResult. With 10 channels
            // at position 9, next moves to 10, the load comes back empty, and the position returns
            // to 9.
            currentPosition++;
            gotoPosition(currentPosition, false);
        }

        public void prev(){
            // Position 0 is the floor; prev there starts no load.
            if(currentPosition == 0){
                return;
            }
            currentPosition--;
            gotoPosition(currentPosition, false);
        }

        private void gotoPosition(int position, boolean toPlay){

            // Only the newest request reports back: the older task still finishes its load but
            // skips the callbacks.
            if(gotoTask != null){
                gotoTask.cancel();
            }

            gotoTask = new GotoTask(position, this, toPlay);
            // A fresh thread per move, so the callbacks below run off the main thread.
            new Thread(gotoTask).start();
        }


        @Override
        public void onChannelReceived(DbChannel channel, int currentPosition, boolean toPlay) {
            // The loaded position becomes both the current and the fallback position and is
            // persisted for the next restore.
            playCannel(channel, toPlay);
            this.currentPosition = currentPosition;
            lastSuccessPosituion = currentPosition;
            saveLastPosition(currentPosition);
        }

        // Nothing at the requested position: fall back to the last position that loaded
        @Override
        public void onEmptyResult() {
            currentPosition = lastSuccessPosituion;
        }


        class GotoTask implements Runnable {

            private int position;
            private GotoCallback gotoCallback;
            /**
             * volatile because cancel is called from another thread while run reads the flag on
             * the worker thread.
             */
            private volatile boolean isCancelled;
            private boolean toPlay;


            public GotoTask(int position, GotoCallback gotoCallback, boolean toPlay){

                this.position = position;
                this.gotoCallback = gotoCallback;
                this.toPlay = toPlay;

            }

            public void cancel(){
                isCancelled = true;
            }

            @Override
            public void run() {

                try {
                    // Only the first element of the returned list is used.
                    List<DbChannel> items = pageProvider.load(1, position);
                    // Cancellation is checked only after the load returns, so a cancelled task
                    // still waits out its load.
                    if (items != null && !isCancelled) {
                        if (items.size() > 0) {
                            DbChannel item = items.get(0);
                            gotoCallback.onChannelReceived(item, position, toPlay);
                        } else {
                            gotoCallback.onEmptyResult();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }


    }


	/**
	 * Action and event suffixes that senders prefix with the package name; the FIELD keys below
	 * are complete and shared by the incoming intent and the outgoing broadcast.
	 */
	public static final String ACTION_SET_PAGE_INIT_DATA = ".ACTION_SET_PAGE_INIT_DATA";
    public static final String ACTION_CHANNEL_NEXT = ".ACTION_CHANNEL_NEXT";
    public static final String ACTION_CHANNEL_PREVIOUS = ".ACTION_CHANNEL_PREVIOUS";
    public static final String ACTION_CHANNEL_PLAY_CURRENT = ".ACTION_CHANNEL_PLAY_CURRENT";

    public static final String FIELD_INIT_DATA_ID = "com.zenbenex.radiostreaming.FIELD_INIT_DATA_ID";
    public static final String FIELD_INIT_DATA_TITLE = "com.zenbenex.radiostreaming.FIELD_INIT_DATA_TITLE";
    public static final String FIELD_INIT_DATA_BUNDLE = "com.zenbenex.radiostreaming.FIELD_INIT_DATA_BUNDLE";

    public static final String FIELD_CURRENT_POSITION = "com.zenbenex.radiostreaming.FIELD_CURRENT_POSITION";

    public static final String EVENT_PAGE_INIT_DATA = ".EVENT_PAGE_INIT_DATA";

	@Override
	public void release() {

	}

    @Override
    public void onSendBroadcast(Intent intent) {

    }


}
