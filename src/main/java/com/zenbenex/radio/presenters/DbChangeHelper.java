package com.zenbenex.radio.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenbenex.radiostreaming.service.MultiService;

/**
 * Посылает и принимает увдеоиление об изменении базы данных
 * Для каждого активити должен быть свой объект класса, Для передачи объекта увдеомления используются
 * Broadcast сообщения
 */
public class DbChangeHelper {

    /**
     * Values start with a dot because senders append them to the package name, for example package
     * p gives p + ".db.EVENT_CUSTOM_CHANGED".
     */
    public static final String EVENT_FAVORITES_CHANGED = ".db.EVENT_FAVORITES_CHANGED";
    public static final String EVENT_HISTORY_CHANGED = ".db.EVENT_HISTORY_CHANGED";
    public static final String EVENT_CUSTOM_CHANGED = ".db.EVENT_CUSTOM_CHANGED";

    private final static String SENDER_ID = "sender_id";

    private OnDbChangeListener onDbChangeListener;
    private Context context;
    private EventReceiver receiver;

    /**
     * Registers its own receiver immediately, which is why each activity needs its own instance.
     * Pair it with exactly one unregister call.
     */
    public DbChangeHelper(Context context, OnDbChangeListener onDbChangeListener) {
        this.context = context;
        this.onDbChangeListener = onDbChangeListener;
        this.receiver = new EventReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_FAVORITES_CHANGED);
        filter.addAction(EVENT_HISTORY_CHANGED);
        filter.addAction(EVENT_CUSTOM_CHANGED);

        context.registerReceiver(receiver, filter);
    }

    public String getDbChangeListenerTag() {
        return onDbChangeListener.getDbChangeListenerTag();
    }

    /**
     * Android throws IllegalArgumentException when this receiver is not registered, for example
     * after a second call.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public Context getContext() {
        return context;
    }

    public void sendCustomChanged() {
        String senderTag = onDbChangeListener.getDbChangeListenerTag();
        sendChanging(getContext(), EVENT_CUSTOM_CHANGED, senderTag);
    }

    public void sendHistoryChanged() {
        String senderTag = onDbChangeListener.getDbChangeListenerTag();
        sendChanging(getContext(), EVENT_HISTORY_CHANGED, senderTag);
    }

    public void sendFavoritesChanged() {
        String senderTag = onDbChangeListener.getDbChangeListenerTag();
        sendChanging(getContext(), EVENT_FAVORITES_CHANGED, senderTag);
    }

    /**
     * A null senderId is allowed; receivers then treat the change as coming from another page.
     */
    public static void sendChanging(Context context, String action, String senderId) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(SENDER_ID, senderId);
        context.sendBroadcast(intent);
    }

    /**
     * Слушатель увдеомления от базы данных
     */
    public interface OnDbChangeListener {
        /**
         * Получает текущий тэг слушателя, для проверки от кого пришло сообщение (от самого себя или от
         * других)
         *
         * @return текущий тэг слушателя
         */
        public String getDbChangeListenerTag();

        /**
         * Метод вызывается об увдеомлении от базы данных о том, что данные в таблице Favorites изменились
         *
         * @param inOwnPage - данные получены от собственной страницы
         */
        public void onFavoritesChanged(boolean inOwnPage);


        /**
         * Метод вызывается об увдеомлении от базы данных о том, что данные в таблице History изменились
         *
         * @param inOwnPage - данные получены от собственной страницы
         */
        public void onHistoryChanged(boolean inOwnPage);

        /**
         * Метод вызывается об увдеомлении от базы данных о том, что данные в таблице Custom изменились
         *
         * @param inOwnPage - данные получены от собственной страницы
         */
        public void onCustomChanged(boolean inOwnPage);

    }

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The switch below compares against the constants without the package prefix. A null
            // action would make the String switch throw NullPointerException.
            String action = MultiService.filterActionByPackage(intent.getAction(), context);

            if (onDbChangeListener != null) {
                String senderId = intent.getStringExtra(SENDER_ID);
                String tag = onDbChangeListener.getDbChangeListenerTag();
                // A page is its own sender only when both tags are non-null and equal; a missing
                // tag counts as another page.
                boolean inOwnPage = senderId != null && tag != null && tag.equals(senderId);

                // Actions other than the three constants are ignored.
                switch (action) {
                    case EVENT_FAVORITES_CHANGED:
                        onDbChangeListener.onFavoritesChanged(inOwnPage);
                        break;
                    case EVENT_HISTORY_CHANGED:
                        onDbChangeListener.onHistoryChanged(inOwnPage);
                        break;
                    case EVENT_CUSTOM_CHANGED:
                        onDbChangeListener.onCustomChanged(inOwnPage);
                        break;
                }
            }
        }
    }
}
