/*
 * Shows a details dialog for one song, with labelled rows for name, path, size, format, length,
 * bit rate and sample rate. onCreateDialog sets every row to "-" and then picks a source: a local
 * file read with jaudiotagger, a cached MP3 read with mp3agic, or a partial download done by
 * RequestTask. On the old-API preference, getUrlSong first resolves the song through the VK API
 * and then starts the same task. The download writes the shared size field on a background thread,
 * and onPostExecute reads it back on the main thread. pathTitle holds the path that is shown, and
 * a tap on the path row copies it.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.appplayer.util.MusicUtil;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class SongDetailDialog extends DialogFragment {

    public static final String TAG = SongDetailDialog.class.getSimpleName();
    /**
     * Bytes per network read in RequestTask; the partial file is re-parsed after every chunk, so a
     * smaller value means more parse attempts.
     */
    public static final int BUFFER_SIZE = 2048;
    TextView fileName;
    TextView filePath;
    TextView fileSize;
    TextView bitRate;
    TextView fileFormat;
    TextView samplingRate;
    TextView trackLength;
    Activity context;
    LinearLayout listParam;
    /**
     * Set from the "song" argument in onCreateDialog; onPostExecute fills its rows from this
     * field, not from the Song passed to execute.
     */
    private Song song = null;
    public static final String AUDIO_INFO_PREFIX = "AUDIO_INFO_";
    private ProgressBar progressBar;
    /**
     * Temp-file directory for RequestTask; onCreateDialog assigns it just before starting a
     * download, so it must be set before getUrlSong or the task runs.
     */
    private File cache;
    /**
     * Content length from the download connection, written on the background thread and read in
     * onPostExecute; -1 when the server sends no length, which getFileSizeString shows as "0 MB".
     */
    long size;

    /**
     * Path or URL shown in the path row and the text copied on tap; stays "-" until a branch fills
     * it.
     */
    String pathTitle = "-";

    /**
     * Copies pathTitle as it is at tap time, so before data loads it copies "-"; the toast appears
     * only when the clipboard service was found.
     */
    private void copyFilePathToClipboard(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("FilePath", pathTitle);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getResources().getString(R.string.copy_file_path), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the song under the "song" key that onCreateDialog reads back; getArguments() is
     * dereferenced there, so instances must come from here.
     */
    @NonNull
    public static SongDetailDialog create(Song song) {
        SongDetailDialog dialog = new SongDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Whole megabytes by truncating integer division: 5,500,000 / 1024 = 5371, / 1024 = 5, giving
     * "5 MB"; anything under 1,048,576 bytes gives "0 MB".
     */
    private static String getFileSizeString(long bytes) {
        return bytes / 1024L / 1024L + " MB";
    }

    /**
     * text is escaped, so any '<' or '&' in a name or path is shown as it is.
     */
    private static Spanned makeTextWithTitle(@NonNull Context context, int titleResId, String text) {
        // String.valueOf makes a null text render as the word "null"; for label "Size" and text
        // "a&b" the markup is "<b>Size: </b>a&amp;b", shown as Size: a&b.
        return Html.fromHtml("<b>" + context.getResources().getString(titleResId) + ": </b>" + Html.escapeHtml(String.valueOf(text)));
    }

    /**
     * Requests the song by its cache name, choosing the old or new call from the same preference
     * onCreateDialog checks, then passes the parsed Song to RequestTask for the download URL and
     * temp-file id.
     */
    public void getUrlSong(Song song) {
        VKRequest request;
        if (PreferenceHelper.getInstance(context).useOldApi()) {
            request = VKApi.audio().getByIdOldApi(VKParameters.from("audios", song.getCacheName()));
        } else {
            request = VKApi.audio().getById(VKParameters.from("audios", song.getCacheName()));
        }
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Song received = AudioUtils.parseJSONResponseToSong(response.json);
                new RequestTask().execute(received);
            }

            @Override
            public void onError(VKError error) {
                // Only the superclass handler runs, so after an error the progress bar stays
                // visible and the rows keep "-".
                super.onError(error);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        song = getArguments().getParcelable("song");

        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_file_details, null);

        MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogCustomViewExtKt.customView(materialDialog,
                null, customView, true, false, true, false);
        materialDialog.title(R.string.label_details, null);
        materialDialog.positiveButton(R.string.ok, null, null);

        listParam = customView.findViewById(R.id.listParam);
        progressBar = customView.findViewById(R.id.progress);
        fileName = customView.findViewById(R.id.file_name);
        filePath = customView.findViewById(R.id.file_path);
        fileSize = customView.findViewById(R.id.file_size);
        fileFormat = customView.findViewById(R.id.file_format);
        trackLength = customView.findViewById(R.id.track_length);
        bitRate = customView.findViewById(R.id.bitrate);
        samplingRate = customView.findViewById(R.id.sampling_rate);

        // Every row starts as "-", so a row that no later branch fills, or that a failed read
        // leaves unset, still shows a placeholder.
        fileName.setText(makeTextWithTitle(context, R.string.label_file_name, "-"));
        filePath.setText(makeTextWithTitle(context, R.string.label_file_path, "-"));
        fileSize.setText(makeTextWithTitle(context, R.string.label_file_size, "-"));
        fileFormat.setText(makeTextWithTitle(context, R.string.label_file_format, "-"));
        trackLength.setText(makeTextWithTitle(context, R.string.label_track_length, "-"));
        bitRate.setText(makeTextWithTitle(context, R.string.label_bit_rate, "-"));
        samplingRate.setText(makeTextWithTitle(context, R.string.label_sampling_rate, "-"));

        try {
            if (song != null) {
                // If song.data is set but the file does not exist, nothing below runs and the rows
                // stay at "-" with listParam's visibility unchanged.
                if (song.data != null) {
                    File f = new File(song.data);
                    if (f.exists()) {
                        // Made visible before the read, so if AudioFileIO.read throws, the list
                        // shows with every row still at "-".
                        listParam.setVisibility(View.VISIBLE);
                        AudioFile audioFile = AudioFileIO.read(f);
                        AudioHeader audioHeader = audioFile.getAudioHeader();

                        fileName.setText(makeTextWithTitle(context, R.string.label_file_name, f.getName()));
                        pathTitle = f.getAbsolutePath();
                        filePath.setText(makeTextWithTitle(context, R.string.label_file_path, pathTitle));
                        fileSize.setText(makeTextWithTitle(context,
                                R.string.label_file_size, getFileSizeString(f.length())));
                        fileFormat.setText(makeTextWithTitle(context, R.string.label_file_format, audioHeader.getFormat()));
                        // getTrackLength is in seconds, and the formatter takes milliseconds: 215
                        // s becomes 215000 ms.
                        trackLength.setText(makeTextWithTitle(context,
                                R.string.label_track_length, MusicUtil.getReadableDurationString(audioHeader.getTrackLength() * 1000)));
                        bitRate.setText(makeTextWithTitle(context, R.string.label_bit_rate, audioHeader.getBitRate() + " kb/s"));
                        samplingRate.setText(makeTextWithTitle(context, R.string.label_sampling_rate, audioHeader.getSampleRate() + " Hz"));
                    }
                } else {
                    // The format row is hidden for every non-local song, since neither branch
                    // below has a format to show.
                    fileFormat.setVisibility(View.GONE);

                    if (song.isCached()) {
                        listParam.setVisibility(View.VISIBLE);
                        Mp3File mp3File = new Mp3File(song.getCachePath());
                        long fileSize = mp3File.getLength();

                        fileName.setText(makeTextWithTitle(context, R.string.label_file_name, song.getArtist() + " - " + song.getTitle()));
                        // Falls back to the URL when the cache path is empty.
                        pathTitle = song.getCachePath().length() > 0 ? song.getCachePath() : song.getUrl();
                        filePath.setText(makeTextWithTitle(context, R.string.label_file_path, pathTitle));
                        // "this." is needed because the local long fileSize shadows the TextView
                        // field.
                        this.fileSize.setText(makeTextWithTitle(context, R.string.label_file_size, getFileSizeString(fileSize)));
                        trackLength.setText(makeTextWithTitle(context, R.string.label_track_length, getDurationString(song.getDuration())));
                        bitRate.setText(makeTextWithTitle(context, R.string.label_bit_rate, mp3File.getBitrate() + " kb/s"));
                        samplingRate.setText(makeTextWithTitle(context, R.string.label_sampling_rate, mp3File.getSampleRate() + " Hz"));
                    } else {
                        // The progress bar stays until onPostExecute hides it; the old-API
                        // preference resolves the song through getUrlSong first, and that starts
                        // the same task.
                        progressBar.setVisibility(View.VISIBLE);
                        cache = context.getCacheDir();
                        if (PreferenceHelper.getInstance(context).useOldApi()) {
                            this.getUrlSong(song);
                        } else {
                            new SongDetailDialog.RequestTask().execute(song);
                        }

                    }

                }
            }
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException ignored) {

        } catch (InvalidDataException | UnsupportedTagException e) {
            // jaudiotagger and I/O failures are dropped silently, while mp3agic data and tag
            // errors are printed; either way the dialog is returned with whatever rows were
            // filled.
            e.printStackTrace();
        }

        // Set after the try, so tapping works even when reading failed, and it picks up a
        // pathTitle that onPostExecute sets later.
        filePath.setOnClickListener(this::copyFilePathToClipboard);

        return materialDialog;
    }

    /**
     * Truncates to zero-padded minutes and seconds: 185000 ms is 185 s, or 3 min 5 s, giving
     * "03:05"; minutes are not capped, so 6,000,000 ms gives "100:00".
     */
    public String getDurationString(long durationInMs) {
        long duration = durationInMs / 1000;
        long songMinutes = duration / 60;
        long songSeconds = duration % 60;

        return String.format("%02d:%02d", songMinutes, songSeconds);
    }

    /**
     * Downloads only as much of the song as mp3agic needs to parse it, on a background thread,
     * then fills the rows on the main thread.
     */
    private class RequestTask extends AsyncTask<Song, String, Mp3File> {
        @Override
        protected Mp3File doInBackground(Song... songs) {
            Mp3File response = null;
            try {
                Song song = songs[0];
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URLConnection ucon;
                // URLs containing index.m3u8 are replaced by the address song.getMp3FromM3u8()
                // returns before connecting.
                if (song.getUrl().contains("index.m3u8")) {
                    ucon = new URL(song.getMp3FromM3u8()).openConnection();
                } else {
                    ucon = new URL(song.getUrl()).openConnection();
                }
                byte[] bytes = new byte[BUFFER_SIZE];
                int byteRead;
                // Taken from the header before the body is read, so the size row shows the full
                // length even though only a prefix is downloaded.
                size = ucon.getContentLength();
                InputStream is = ucon.getInputStream();

                // A new file in cache each run, named with the AUDIO_INFO_ prefix and the song id
                // as suffix.
                File tempFile = File.createTempFile(AUDIO_INFO_PREFIX, String.valueOf(song.getId()), cache);
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                // Download chunk by chunk until the partial file can be parsed as MP3
                while ((byteRead = is.read(bytes, 0, BUFFER_SIZE)) != -1 && !Thread.interrupted()) {
                    fileOutputStream.write(bytes, 0, byteRead);
                    try {
                        // InvalidDataException only means the prefix is still too short, so the
                        // loop reads another chunk; Thread.interrupted() also ends the loop and
                        // clears the flag.
                        response = new Mp3File(tempFile.getAbsolutePath());
                        break;
                    } catch (InvalidDataException ignored) {
                    }
                }
                fileOutputStream.close();
                is.close();
            } catch (IOException | UnsupportedTagException e) {
                e.printStackTrace();
            }
            // Null when the stream ended, was interrupted or failed before any prefix parsed;
            // onPostExecute then leaves bit rate and sample rate at "-".
            return response;
        }

        @Override
        protected void onPostExecute(Mp3File response) {
            super.onPostExecute(response);
            // Skips every view update if the activity is finishing when the download returns.
            if (!context.isFinishing()) {
                progressBar.setVisibility(View.GONE);
                listParam.setVisibility(View.VISIBLE);
                // Name, path, size and length come from the dialog's song and the shared size even
                // when response is null; only bit rate and sample rate need the parsed file.
                fileName.setText(makeTextWithTitle(context, R.string.label_file_name, song.getTitle()));
                pathTitle = song.getCachePath().length() > 0 ? song.getCachePath() : song.getUrl();
                filePath.setText(makeTextWithTitle(context, R.string.label_file_path, pathTitle));
                fileSize.setText(makeTextWithTitle(context, R.string.label_file_size, getFileSizeString(size)));
                trackLength.setText(makeTextWithTitle(context, R.string.label_track_length, getDurationString(song.getDuration())));

                if (response != null) {
                    bitRate.setText(makeTextWithTitle(context, R.string.label_bit_rate, response.getBitrate() + " kb/s"));
                    samplingRate.setText(makeTextWithTitle(context, R.string.label_sampling_rate, response.getSampleRate() + " Hz"));
                }
            }
        }
    }
}
