/*
 * Android started service that downloads songs into the local cache and keeps the user's VK audio
 * list or a playlist synced. onStartCommand either appends songs from the intent to downloadQueue,
 * or asks the VK API for a list, drops cached songs and puts the rest in a new syncQueue. One
 * worker thread from downloadContainer runs processDownloadQueue, which takes from syncQueue
 * before downloadQueue and hands each song to download. download writes to a file named tmp,
 * renames it to the cache name, records it in the cache database and broadcasts DOWNLOAD_FINISHED.
 */
package com.raldelix.appplayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.database.CacheSongsDatabaseService;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.VKPlaylistDetails;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.DatabaseUtil;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.util.Util;
import com.raldelix.backend.util.NetworkUtils;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * Id and name of the low-importance notification channel registered in onCreate.
     */
    public final String CHANNEL_ONE_ID = "com.raldelix.appplayer.service.DownloadService";
    public final String CHANNEL_ONE_NAME = "DownloadService";
    /**
     * Intent actions handled by onStartCommand; DOWNLOAD_FINISHED is the action of the broadcast
     * sent after each song is cached.
     */
    public static final String START_DOWNLOADING = "start_downloading";
    public static final String STOP_DOWNLOADING = "stop_downloading";
    public static final String DOWNLOAD_FINISHED = "download_service.download_finished";
    public static final String START_SYNC = "start_sync";
    public static final String START_SYNC_ALL = "start_sync_all";
    public static final String START_DOWNLOADING_FROM_PLAYLIST = "start_downloading_from_playlist";

    /**
     * Extras read by the playlist and sync actions; USER_SYNC true marks a sync the user asked
     * for, which needs any network, while false or missing needs Wi-Fi.
     */
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAYLIST_OWNER_ID = "playlist_owner_id";
    public static final String PLAYLIST_ACCESS_KEY = "playlist_access_key";
    public static final String USER_SYNC = "user_sync";

    /**
     * Extra holding the serialized ArrayList of songs for START_DOWNLOADING.
     */
    public static final String AUDIO_LIST = "audio_list";

    /**
     * Songs queued by START_DOWNLOADING and by getToDownload; the worker polls it only while
     * syncQueue is empty.
     */
    private Queue<Song> downloadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Songs from the latest sync request. It is volatile because VK callbacks and the error paths
     * of download assign a fresh queue while the worker thread reads it; a new sync replaces what
     * was left of the previous one instead of adding to it.
     */
    private volatile Queue<Song> syncQueue = new ConcurrentLinkedQueue<>();
    /** Cache names fetched again after a failed link, so a second failure drops the song. */
    private final Set<String> refreshed = new HashSet<>();

    /**
     * Worker thread from the latest downloadContainer call; isDownloading and stopDownloading look
     * only at this one.
     */
    private Thread currentThread;

    /**
     * Storage kinds written to type by download: INTERNAL writes through java.io files, SAF
     * through a DocumentFile and the content resolver.
     */
    private int SAF = 1;
    private int INTERNAL = 0;
    int type;
    NotificationManager notificationManager;

    /**
     * Per-song state set by processDownloadQueue before each download call: whether the song came
     * from syncQueue, and the queue size before it was polled.
     */
    boolean syncFlag;
    int audioLeftCount;
    /**
     * Songs cached since the last success notification; reset to 0 when that notification is
     * shown.
     */
    int audioTotalCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients reach it through intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android O on, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan1 = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(chan1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action, and actions not listed here, are ignored.
        if(intent != null && intent.getAction() != null) {
            switch (intent.getAction()){
                case START_DOWNLOADING:
                    ArrayList<Song> songs = (ArrayList<Song>) intent.getSerializableExtra(AUDIO_LIST);
                    if (songs != null) {
                        // New songs go to the end of the queue, behind any being downloaded; a
                        // worker is started only when no live thread exists.
                        downloadQueue.addAll(songs);
                        if (!isDownloading())
                            downloadContainer();
                    }
                    break;

                case START_SYNC:
                    Bundle mBundle = intent.getExtras();
                    // A sync the user asked for needs any network and reports failure with a
                    // toast; a sync started otherwise needs Wi-Fi and reports through the sync
                    // error notification.
                    if(mBundle != null && mBundle.getBoolean(USER_SYNC, false)){
                        if(NetworkUtils.checkNetwork(this))  sync();
                        else Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                    }else {
                        if (NetworkUtils.checkWifiNetwork(this))
                            sync();
                        else DownloadNotification.errorSync(this, getString(R.string.error_no_wifi_connection));
                    }
                    break;

                case START_SYNC_ALL:
                    Bundle mBundle2 = intent.getExtras();
                    if(mBundle2 != null && mBundle2.getBoolean(USER_SYNC, false)){
                        if(NetworkUtils.checkNetwork(this))  syncAll();
                        else Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                    }else {
                        if (NetworkUtils.checkWifiNetwork(this))
                            syncAll();
                        else DownloadNotification.errorSync(this, getString(R.string.error_no_wifi_connection));
                    }
                    break;

                case START_DOWNLOADING_FROM_PLAYLIST:
                    // Missing id extras default to 0 and a missing access key is null; all are
                    // passed to the request as they are.
                    int playlistId = intent.getIntExtra(PLAYLIST_ID, 0);
                    int ownerId = intent.getIntExtra(PLAYLIST_OWNER_ID, 0);
                    String accessKey = intent.getStringExtra(PLAYLIST_ACCESS_KEY);

                    if(NetworkUtils.checkNetwork(this)) {
                        Toast.makeText(this, R.string.loading, Toast.LENGTH_LONG).show();
                        syncFromPlaylist(ownerId, playlistId, accessKey);
                    }else {
                        Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                    }
                    break;

                case STOP_DOWNLOADING:
                    stopDownloading();
                    break;
            }
        }
        // START_NOT_STICKY: after killing the process the system does not recreate the service
        // unless start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Fetches the user's first N audios, N taken from the syncCount preference, and queues those
     * not yet cached.
     */
    private void sync() {
        int count;

        count = PreferenceHelper.getInstance(this).syncCount();

        VKApi.audio().get(VKParameters.from("count", count)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                ArrayList<Song> sList = AudioUtils.parseJSONResponseToList(response.json);
                // Cached songs are removed through the iterator, which is allowed while iterating;
                // with 10 songs of which 3 are cached, 7 get queued.
                Iterator<Song> itr = sList.iterator();
                while (itr.hasNext()) {
                    if (itr.next().isCached(DownloadService.this)) {
                        itr.remove();
                    }
                }
                // With the reverse preference set, the remaining list is queued last-first.
                if (PreferenceHelper.getInstance(DownloadService.this).getSyncRevers()) {
                    Collections.reverse(sList);
                }
                // Assigning a new queue drops songs still waiting from an earlier sync; a running
                // worker reads the new queue on its next poll.
                syncQueue = new ConcurrentLinkedQueue<>();
                syncQueue.addAll(sList);
                if (!isDownloading()) downloadContainer();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                DownloadNotification.errorSync(DownloadService.this, error.errorMessage);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                super.attemptFailed(request, attemptNumber, totalAttempts);
                // attemptFailed shows the general error with the sync flag set, while onError
                // shows the sync error with the API message.
                DownloadNotification.error(DownloadService.this, true);
            }
        });
    }

    private void syncAll() {
        // Same steps as sync, with a fixed count of 5000 instead of the preference.
        VKApi.audio().get(VKParameters.from("count", 5000)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                ArrayList<Song> sList = AudioUtils.parseJSONResponseToList(response.json);
                Iterator<Song> itr = sList.iterator();
                while (itr.hasNext()) {
                    if (itr.next().isCached(DownloadService.this)) {
                        itr.remove();
                    }
                }
                if (PreferenceHelper.getInstance(DownloadService.this).getSyncRevers()) {
                    Collections.reverse(sList);
                }
                syncQueue = new ConcurrentLinkedQueue<>();
                syncQueue.addAll(sList);
                if (!isDownloading()) downloadContainer();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                DownloadNotification.errorSync(DownloadService.this, error.errorMessage);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                super.attemptFailed(request, attemptNumber, totalAttempts);
                DownloadNotification.error(DownloadService.this, true);
            }
        });
    }

    /**
     * Loads one playlist by owner, id and access key and queues its songs that are not cached;
     * unlike sync, the reverse preference does not apply.
     */
    private void syncFromPlaylist(int ownerId, int playlistId, String accessKey){
        VKApi.execute().getPlaylist(VKParameters.from("owner_id", ownerId, "id", playlistId, "count", 5000, "access_key", accessKey)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                JSONObject jsonObject = new JSONObject();
                try {
                    // If reading "response" throws, the exception is swallowed and the empty
                    // object made above is parsed instead.
                    jsonObject = response.json.optJSONObject("response");
                }catch (Exception e){

                }

                VKPlaylistDetails playlistDetails = new VKPlaylistDetails().parse(jsonObject);
                ArrayList<Song> songs = playlistDetails.getSongs();

                Iterator<Song> itr = songs.iterator();
                while (itr.hasNext()) {
                    if (itr.next().isCached(DownloadService.this)) {
                        itr.remove();
                    }
                }

                syncQueue = new ConcurrentLinkedQueue<>();
                syncQueue.addAll(songs);
                if (!isDownloading()) downloadContainer();

            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                DownloadNotification.errorSync(DownloadService.this, error.errorMessage);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                super.attemptFailed(request, attemptNumber, totalAttempts);
                DownloadNotification.error(DownloadService.this, true);
            }
        });

    }

    /**
     * Worker loop: each pass polls syncQueue if it holds songs, else downloadQueue, and the loop
     * ends at the first pass where both are empty.
     */
    private void processDownloadQueue() {
        Song song = null;
        do {
            // audioLeftCount is the size before the poll, so download shows audioLeftCount - 1 as
            // still waiting; with 3 sync songs queued, the first one shows 2 left.
            if ((audioLeftCount = syncQueue.size()) > 0) {
                song = syncQueue.poll();
                syncFlag = true;
            } else {
                audioLeftCount = downloadQueue.size();
                song = downloadQueue.poll();
                syncFlag = false;
            }
            // A failed connection does not retry here. getToDownload fetches the song again by
            // cache name and appends the fresh copy to downloadQueue, so the loop moves on to the
            // next song. When the fresh copy fails too, the song is dropped with an error.
            if (song != null) try {
                download(song);
            } catch (ConnectException e) {
                // Set.add returns false when the cache name is already present, which tells the
                // second failure apart from the first.
                if (refreshed.add(song.getCacheName())) getToDownload(song);
                else DownloadNotification.error(this, syncFlag);
            }
        } while (song != null);
        // Removes the progress notification once both queues are empty.
        stopForeground(true);
    }

    /**
     * Downloads one song into the cache. A connection failure is thrown as ConnectException for
     * processDownloadQueue to handle; other failures are reported here and end in a normal return,
     * so the worker goes on with the next song.
     */
    public void download(Song song) throws ConnectException {
        // Puts the service in the foreground with a 0% progress notification for this song.
        startForeground(DownloadNotification.PROGRESS_ID, DownloadNotification.create(this, song, 0, audioLeftCount - 1, syncFlag));
        BufferedInputStream input = null;
        URLConnection connection = null;
        int count;
        byte[] data = new byte[1024];
        int total = 0;

        FileOutputStream fileOutputStream = null;
        OutputStream outputStream = null;
        String savePath = PreferenceHelper.getInstance(DownloadService.this).getCachePath();

        // A cache path containing "files" is used as it is; any other path gets the
        // RelaxPlayer/Tracks subfolder appended.
        if (!savePath.contains("files")) {
            savePath = savePath + "/RelaxPlayer/Tracks";
        }
        String cacheName = song.getCacheName();

        File file = new File(PreferenceHelper.getInstance(this).getCachePath());
        DocumentFile document = null;

        File tempFile = new File(PreferenceHelper.getInstance(this).getCachePath());

        // When Util.createPath returns true for the raw cache path, the song goes to savePath
        // through a tmp file; otherwise a document named tmp in the SAF directory is used, reused
        // if it already exists.
        if (Util.createPath(tempFile)) {//internal memory
            type = INTERNAL;
            tempFile = new File(savePath, "tmp");
            file = new File(savePath, cacheName);
        } else if (Util.createPathSAF(DownloadService.this) != null) {//memory cart
            type = SAF;
            DocumentFile directory = Util.createPathSAF(DownloadService.this);
            document = directory.findFile("tmp");
            if (document == null) {
                document = directory.createFile("", "tmp");
            }
        }

        try {
            // Any failure building the URL or opening the stream becomes a ConnectException
            // without a cause, so the caller learns only that the connection step failed.
            URL url = new URL(song.getMp3FromM3u8());
            connection = url.openConnection();
            input = new BufferedInputStream(connection.getInputStream());
        } catch (Exception ex) {
            throw new ConnectException();
        }
        try {
            int fileLegth = 0;
            int last_procent = 0;
            if (type == INTERNAL) {
                fileOutputStream = new FileOutputStream(tempFile);
            } else if (type == SAF) outputStream = getContentResolver().openOutputStream(document.getUri());
            // getContentLength is -1 when the server sends no length, which makes procent
            // negative, so no progress updates appear.
            fileLegth = connection.getContentLength();
            // The interrupt from stopDownloading is checked once per song, after the connection
            // and output are opened; Thread.interrupted clears the flag, and only syncQueue is
            // emptied here.
            if (Thread.interrupted() == true) {
                syncQueue = new ConcurrentLinkedQueue<>();
                stopForeground(true);
                return;
            }

            while ((count = input.read(data, 0, 1024)) != -1) {
                if (type == INTERNAL) fileOutputStream.write(data, 0, count);
                else if (type == SAF) outputStream.write(data, 0, count);
                total += count;
                // Whole percent of the content length; the notification is refreshed only after a
                // rise of more than 3, so for 1,000,000 bytes updates come at 4%, 8%, 12% as total
                // passes about 40,000, 80,000 and 120,000 bytes.
                int procent = (int) ((double) total / fileLegth * 100);
                if (procent - last_procent > 3) {
                    last_procent = procent;
                    DownloadNotification.update(this, notificationManager, song, procent, audioLeftCount - 1, syncFlag);
                }
            }
        } catch (Exception e) {
            // A read or write error empties syncQueue and shows the error; downloadQueue keeps its
            // songs for the worker loop.
            syncQueue = new ConcurrentLinkedQueue<>();
            DownloadNotification.error(this, syncFlag);
            stopForeground(true);
            return;
        } finally {
            // The finally block closes the streams after success, interrupt and error alike; input
            // is set here because the connection step threw otherwise.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (outputStream != null) outputStream.close();
                input.close();
            } catch (IOException ignored) {
            }
        }

        // The song gets its cache file only when the rename succeeded; else it is an error.
        if (type == INTERNAL) {
            // renameTo signals failure by returning false instead of throwing.
            if (!tempFile.renameTo(file)) {
                DownloadNotification.error(this, syncFlag);
                stopForeground(true);
                return;
            }
            song.setCacheFile(file);
        } else if (type == SAF) try {
            // With SAF the document is renamed in place to the cache name, and the song's cache
            // file is set to the path savePath/cacheName.
            DocumentsContract.renameDocument(getContentResolver(), document.getUri(), cacheName);
            song.setCacheFile(new File(savePath, cacheName));
        } catch (IOException ex) {
            DownloadNotification.error(this, syncFlag);
            stopForeground(true);
            return;
        }

        // Reached only after a successful rename: the song is recorded in the cache database, its
        // name leaves refreshed so a later failure can fetch it again, and the song itself rides
        // in the broadcast under "audio_id".
        CacheSongsDatabaseService.addCache(song);
        refreshed.remove(song.getCacheName());
        Intent i = new Intent(DOWNLOAD_FINISHED);
        i.putExtra("audio_id", song);
        sendBroadcast(i);
        audioTotalCount++;
        // && binds tighter than ||, so this tests whether the queue this song came from is now
        // empty; a success notification with the count and a database backup for the owner id
        // follow.
        if (syncFlag && syncQueue.size() == 0 || !syncFlag && downloadQueue.size() == 0) {
            DownloadNotification.successful(this, audioTotalCount, syncFlag);
            audioTotalCount = 0;
            DatabaseUtil.backupDatabase(this, PreferenceHelper.getInstance(this).getOwnerId());
        }
    }

    public void downloadContainer() {
        // Each call starts a new thread, so callers check isDownloading first to keep one worker
        // at a time.
        currentThread = new Thread(this::processDownloadQueue);
        currentThread.start();
    }

    /**
     * Single-method form of the worker loop with the download steps inline; it keeps fromSync,
     * sizeLeft and the success count i in locals instead of fields, and a ConnectException ends
     * the whole loop because nothing here catches it.
     */
    public void downloadOld() throws ConnectException {
        Song song = null;
        int i = 0;
        do {
            boolean fromSync;
            int sizeLeft;
            if ((sizeLeft = syncQueue.size()) > 0) {
                song = syncQueue.poll();
                fromSync = true;
            } else {
                sizeLeft = downloadQueue.size();
                song = downloadQueue.poll();
                fromSync = false;
            }
            if (song != null) {
                startForeground(DownloadNotification.PROGRESS_ID, DownloadNotification.create(this, song, 0, sizeLeft - 1, fromSync));
                BufferedInputStream input = null;
                URLConnection connection = null;
                int count;
                byte[] data = new byte[1024];
                int total = 0;

                FileOutputStream fileOutputStream = null;
                OutputStream outputStream = null;
                String savePath = PreferenceHelper.getInstance(DownloadService.this).getCachePath();

                if (!savePath.contains("files")) {
                    savePath = savePath + "/RelaxPlayer/Tracks";
                }
                String cacheName = song.getCacheName();

                File file = new File(PreferenceHelper.getInstance(this).getCachePath());
                DocumentFile document = null;

                File tempFile = new File(PreferenceHelper.getInstance(this).getCachePath());

                if (Util.createPath(tempFile)) {//internal memory
                    type = INTERNAL;
                    tempFile = new File(savePath, "tmp");
                    file = new File(savePath, cacheName);
                } else if (Util.createPathSAF(DownloadService.this) != null) {//memory cart
                    type = SAF;
                    DocumentFile directory = Util.createPathSAF(DownloadService.this);
                    document = directory.findFile("tmp");
                    if (document == null) document = directory.createFile("", "tmp");
                }

                try {
                    URL url = new URL(song.getMp3FromM3u8());
                    connection = url.openConnection();
                    input = new BufferedInputStream(connection.getInputStream());
                } catch (Exception ex) {
                    VKApi.audio().getById(VKParameters.from("audios", song.getCacheName()));
                    throw new ConnectException();
                }
                try {
                    int fileLegth = 0;
                    int last_procent = 0;
                    if (type == INTERNAL) {
                        fileOutputStream = new FileOutputStream(tempFile);
                    } else if (type == SAF) outputStream = getContentResolver().openOutputStream(document.getUri());
                    fileLegth = connection.getContentLength();
                    if (Thread.interrupted() == true) {
                        syncQueue = new ConcurrentLinkedQueue<>();
                        stopForeground(true);
                        return;
                    }

                    while ((count = input.read(data, 0, 1024)) != -1) {
                        if (type == INTERNAL) fileOutputStream.write(data, 0, count);
                        else if (type == SAF) outputStream.write(data, 0, count);
                        total += count;
                        int procent = (int) ((double) total / fileLegth * 100);
                        if (procent - last_procent > 3) {
                            last_procent = procent;
                            DownloadNotification.update(this, notificationManager, song, procent, sizeLeft - 1, fromSync);
                        }
                    }
                } catch (Exception e) {
                    Log.d("DownloadService", "FileOutputStream Exception");
                    syncQueue = new ConcurrentLinkedQueue<>();
                    DownloadNotification.error(this, fromSync);
                    stopForeground(true);
                    return;
                }

                if (type == INTERNAL) {
                    if (tempFile.renameTo(file)) song.setCacheFile(file);
                } else if (type == SAF) try {
                    DocumentsContract.renameDocument(getContentResolver(), document.getUri(), cacheName);
                    song.setCacheFile(new File(savePath, cacheName));
                } catch (IOException ex) {
                    DownloadNotification.error(this, fromSync);
                    stopForeground(true);
                    return;
                }

                CacheSongsDatabaseService.addCache(song);
                Intent intent = new Intent(DOWNLOAD_FINISHED);
                intent.putExtra("audio_id", song);
                sendBroadcast(intent);
                i++;
                if (fromSync && syncQueue.size() == 0 || !fromSync && downloadQueue.size() == 0) {
                    DownloadNotification.successful(this, i, fromSync);
                    i = 0;
                    DatabaseUtil.backupDatabase(this, PreferenceHelper.getInstance(this).getOwnerId());
                }
            }
        } while (song != null);
        stopForeground(true);
    }

    /**
     * Looks the song up by cache name and appends the first result to downloadQueue. A song that
     * is no longer found gets the error notification. Errors are only passed to the base listener.
     */
    public void getToDownload(Song model) {
        VKApi.audio().getById(VKParameters.from("audios", model.getCacheName())).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                ArrayList<Song> list = new ArrayList<>(AudioUtils.parseJSONResponseToList(response.json));
                if (list.isEmpty()) {
                    DownloadNotification.error(DownloadService.this, false);
                    return;
                }
                // The fresh copy goes to the end of downloadQueue, behind songs already waiting.
                downloadQueue.add(list.get(0));
                // The worker may have finished while the request ran, so a new one starts if none
                // is alive.
                if (!isDownloading()) downloadContainer();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
            }
        });
    }

    public void stopDownloading() {
        // interrupt only sets a flag; the worker acts on it at the single check in download before
        // the data loop.
        if(currentThread != null )currentThread.interrupt();
    }

    public boolean isDownloading() {
        // Checks liveness as well, because a finished thread stays in currentThread.
        return currentThread != null && currentThread.isAlive();
    }
}
