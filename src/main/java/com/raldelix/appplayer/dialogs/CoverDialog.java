/*
 * Searches a remote album catalogue for a song's cover art, shows the results in a three-column
 * grid, and offers to delete the song's saved cover file. create() stores the songs in the
 * arguments. onCreateView takes the first song, puts its artist in the search box and starts a
 * RequestTask. Each later edit of the box cancels the running task and starts a new one. A task
 * posts the query over HTTP in the background, then on the main thread parses the JSON into Cover
 * items and rebuilds the adapter, or shows an empty or error message.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Cover;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.ui.adapter.CoverAdapter;
import com.raldelix.backend.RelaxConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverDialog extends DialogFragment {

    private RecyclerView mRecyclerView;
    private CoverAdapter coverAdapter;
    private ArrayList<Cover> covers = new ArrayList<>();
    private RequestTask requestTask;
    private EditText editText;
    private TextView empty;
    private Song song;
    private ProgressBar progressBar;
    /**
     * Kept so that onPostExecute and the trash click can reach the activity after onCreateDialog
     * has run.
     */
    private FragmentActivity activity;
    private ImageView imageTrash;
    /**
     * Broadcast action sent by the trash click. The intent carries the song under "audio_id".
     */
    public static final String DOWNLOAD_FINISHED = "download_service.download_finished";

    /**
     * cancel(false) lets a running request finish, but makes AsyncTask skip onPostExecute. This
     * keeps a stale result from replacing a newer search.
     */
    private void cancelTask() {
        if (requestTask == null) {
            return;
        }
        requestTask.cancel(false);
    }

    @NonNull
    public static CoverDialog create(Song song) {
        // Wraps a single song in a list, so both factories use the same "songs" argument key.
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        return create(songs);
    }

    @NonNull
    public static CoverDialog create(ArrayList<Song> songs) {
        CoverDialog dialog = new CoverDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_covers, null);
        activity = getActivity();

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        // The custom view comes from this class's own onCreateView(View), which wires the inflated
        // layout before the dialog shows it.
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(view), false, true, false, false);
        return dialog;
    }

    public View onCreateView(View view) {

        mRecyclerView = view.findViewById(R.id.recycler_view);
        editText = view.findViewById(R.id.editText);
        empty = view.findViewById(R.id.empty);
        imageTrash = view.findViewById(R.id.imageTrash);
        requestTask = new RequestTask();

        ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");
        // Only the first song is used. An empty list would throw here.
        song = songs.get(0);
        String query = song.getArtist();
        final String coverName = query + "_" + song.getTitle();
        editText.setText(query);

        progressBar = view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // Cover files live under RelaxPlayer/Cover on external storage and are named artist_title
        // with every reserved character removed. For example, artist A and title B give A_B.
        final File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "RelaxPlayer/Cover");
        String coverFileName = coverName;
        for (String c : RelaxConstants.RESERVED_CHARS) {
            coverFileName = coverFileName.replaceAll(Pattern.quote(c), "");
        }
        final File coverFile = new File(mediaStorageDir, coverFileName);
        // The delete row is shown only when a cover file already exists.
        if (coverFile.exists()) {
            ((View) imageTrash.getParent()).setVisibility(View.VISIBLE);  // with its word
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancels the previous search before starting a fresh task, because an AsyncTask
                // instance can run only once.
                cancelTask();
                requestTask = new RequestTask();
                requestTask.execute(editable.toString());
                progressBar.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            }
        });

        // setText ran before the watcher was added, so this explicit call is the only search for
        // the starting artist.
        requestTask.execute(query);
        imageTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the file also raises the song's dateModified by 150 before the song is
                // broadcast.
                if (coverFile.exists()) {
                    coverFile.delete();
                    song.dateModified = song.dateModified + 150;
                }
                ((View) imageTrash.getParent()).setVisibility(View.GONE);  // with its word

                Intent intent = new Intent(DOWNLOAD_FINISHED);
                intent.putExtra("audio_id", song);
                activity.sendBroadcast(intent);
            }
        });

        return view;
    }

    private class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // A new client is created for each request and shut down in the finally block.
            HttpClient httpclient = new DefaultHttpClient();
            ByteArrayOutputStream out = null;
            try {
                String query = params[0];
                // The markers &, feat. and ft. become commas, and ё becomes е. The query is then
                // URL-encoded as UTF-8.
                query = query.replaceAll("&", ", ");
                query = query.replaceAll("feat\\.", ", ");
                query = query.replaceAll("ft\\.", ", ");
                query = query.replaceAll("ё", "е");
                query = URLEncoder.encode(query, "UTF-8");
                String url = RelaxConstants.COVER_URL + "/search?country=ru&entity=album&term=" + query;
                // After encoding, the query contains no spaces, so this replacement only affects
                // the rest of the URL.
                url = url.replaceAll(" ", "%20");
                HttpPost httpPost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                // A non-200 status closes the response body and throws an IOException. The catch
                // below turns it into a null result.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    return out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips UI updates once the activity is finishing.
            if (activity.isFinishing()) return;
            try {
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    covers = parseJSONCover(result);
                    recycleView();
                    // A body of 60 characters or fewer is treated as having no results and shows
                    // the empty text.
                    if (result.length() > 60) {
                        empty.setVisibility(View.GONE);
                    } else {
                        empty.setText(activity.getResources().getString(R.string.empty));
                        empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    empty.setText(activity.getResources().getString(R.string.error_load));
                    empty.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException e) {
                empty.setText(activity.getResources().getString(R.string.error_load));
                empty.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads results[i].artworkUrl100 from each entry, changes 100x100 in the URL to 200x200, and
     * stores it as the cover title with id i. A JSONException stops parsing and returns the covers
     * read so far. For example, an entry missing artworkUrl100 ends the list at that index.
     */
    public static ArrayList<Cover> parseJSONCover(String jsonLine) {
        ArrayList<Cover> covers = new ArrayList<>();
        JSONObject jsonObject = null;
        String cover;
        try {
            jsonObject = new JSONObject(jsonLine);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Cover coverMusic = new Cover();
                coverMusic.setId(i);
                cover = object.getString("artworkUrl100");
                cover = cover.replaceAll("100x100", "200x200");
                coverMusic.setTitle(cover);
                covers.add(coverMusic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return covers;
    }

    private void recycleView() {

        // A new adapter is built for each result. The song, progress bar and dialog are passed to
        // it, so a tapped cover can act on them.
        coverAdapter = new CoverAdapter(activity, covers, song,
                progressBar, getDialog(), R.layout.item_grid_cover, false,
                null, R.menu.menu_item_vk_song);

        // Lays covers out three per row, scrolling vertically.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(coverAdapter);
    }
}
