/*
 * Base class for the main screen's list pages. onViewCreated finds the list and empty view, asks
 * the subclass for its RowAdapter, registers the page as a music service listener when the host is
 * an AbsMusicServiceActivity, and then calls load. A subclass's load fetches its rows, often
 * through a callback, and passes them to showList, which swaps them into the adapter and shows the
 * empty view when there are none. onMediaStoreChanged reloads while the view exists, and
 * onDestroyView removes the listener again.
 */
package com.raldelix.appplayer.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.helper.MusicPlayerRemote;
import com.raldelix.appplayer.ui.activities.base.AbsMusicServiceActivity;
import com.raldelix.appplayer.ui.adapter.RowAdapter;
import com.raldelix.appplayer.util.AudioUtils;
import com.raldelix.backend.interfaces.MainActivityFragmentCallbacks;
import com.raldelix.backend.interfaces.MusicServiceEventListener;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.List;

/**
 * A page of the main screen: a list that is loaded when the page shows and again whenever the
 * media store (or VK data) changes.
 */
public abstract class AbsMainActivityFragment extends Fragment implements MainActivityFragmentCallbacks, MusicServiceEventListener {

    protected RecyclerView recyclerView;
    private TextView empty;
    /**
     * Created anew by createAdapter for each view. showList casts it to whatever item type the
     * caller passes, so a subclass must hand showList lists of the type its adapter was built for.
     */
    private RowAdapter<?> adapter;

    /** The adapter of this page's rows. */
    protected abstract RowAdapter<?> createAdapter();

    /** Loads the rows and hands them to {@link #showList}. */
    protected abstract void load();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        empty = view.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter and the empty view must be set before load runs, because a load that answers
        // at once, such as the cached songs list, calls showList within this method.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Other host activities get no listener, so on them the page loads once and is never
        // reloaded by media store events.
        if (getActivity() instanceof AbsMusicServiceActivity) {
            ((AbsMusicServiceActivity) getActivity()).addMusicServiceEventListener(this);
        }
        load();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof AbsMusicServiceActivity) {
            ((AbsMusicServiceActivity) getActivity()).removeMusicServiceEventListener(this);
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    protected <T> void showList(List<T> items) {
        // Loader and VK callbacks can finish after the view is gone. The fields still point at the
        // old views, so the rows are dropped rather than swapped in.
        if (getView() == null) return;
        ((RowAdapter<T>) adapter).swapDataSet(items);
        // Read after the swap, so an empty list makes the empty view visible and hides it again
        // once rows arrive.
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Plays a VK owner's audio (or one playlist of it) from the start. */
    protected static void playVKAudio(Object... params) {
        // params are alternating key/value pairs for VKParameters.from, for example "owner_id", id
        // or "owner_id", id, "playlist_id", id. Only onComplete is overridden here.
        new VKRequest("audio.get", VKParameters.from(params)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The parsed tracks replace the queue and start from index 0.
                MusicPlayerRemote.openQueue(AudioUtils.parseJSONResponseToList(response.json), 0, true);
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // The page does not use the back press and leaves it to the host.
        return false;
    }

    @Override
    public void onMediaStoreChanged() {
        if (getView() != null) load();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onPlayingMetaChanged() {
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onShuffleModeChanged() {
    }
}
