/*
 * Shows a searchable friends list for sharing the songs passed in the arguments. When onCreateView
 * runs inside onCreateDialog, it registers this fragment as AudioService's friends listener and
 * requests the list. Results arrive in onCompleteFriends or onError, which swap the adapter's data
 * and toggle the list, the progress bar and the empty message. Each edit of the search field sends
 * a new request through the same service. VKShareAdapter receives the songs, the send button, the
 * message field, the bottom container and the dialog.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.adapter.vk.VKShareAdapter;

import java.util.ArrayList;

public class ShareVKSongDialogNew extends DialogFragment implements AudioService.ListenerFriends {
    private MaterialDialog dialog;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private VKShareAdapter selectAdapter;
    private FragmentActivity activity;
    private AudioService audioService;
    private TextInputLayout textSearchLayout;
    private MaterialTextView empty;

    @NonNull
    public static ShareVKSongDialogNew create(Song song) {
        ArrayList<Song> list = new ArrayList<>();
        list.add(song);
        return create(list);
    }

    @NonNull
    public static ShareVKSongDialogNew create(ArrayList<Song> songs) {
        ShareVKSongDialogNew dialog = new ShareVKSongDialogNew();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Clears any earlier results so a failed search does not leave old friends on screen, then
     * shows the error text in the empty view.
     */
    @Override
    public void onError(String error) {
        if (selectAdapter != null) selectAdapter.swapDataSet(new ArrayList<>());
        mRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        empty.setText(error);
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleteFriends(ArrayList<Friends> friends) {
        progressBar.setVisibility(View.GONE);
        textSearchLayout.setVisibility(View.VISIBLE);
        if (friends.size() > 0) {
            empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The null checks cover a result delivered before the adapter exists, since
            // onCreateView sends its first request before building the adapter.
            if (selectAdapter != null) selectAdapter.swapDataSet(friends);
        } else {
            if (selectAdapter != null) selectAdapter.swapDataSet(new ArrayList<>());
            mRecyclerView.setVisibility(View.GONE);
            empty.setText(activity.getResources().getString(R.string.empty));
            empty.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.recycle_view_share_friends_dialog, null);
        // The dialog field is assigned before onCreateView runs in the customView call below, so
        // the adapter created there receives this dialog and not null.
        dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.action_share, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(view), false, false, false, false);
        return dialog;
    }

    public View onCreateView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        TextInputEditText editText_search = view.findViewById(R.id.textSearch);
        textSearchLayout = view.findViewById(R.id.textSearchLayout);
        MaterialButton button = view.findViewById(R.id.sendButton);
        AppCompatEditText editText = view.findViewById(R.id.editText);
        View container = view.findViewById(R.id.bottomContainer);
        empty = view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progress);
        // The progress bar stays visible until the first result or error hides it.
        progressBar.setVisibility(View.VISIBLE);
        audioService = new AudioService(getActivity());
        audioService.addListenerFriends(this);
        // The first request goes out with an empty query before the user types anything.
        audioService.getFriendsSearch("");
        activity = getActivity();
        ArrayList<Song> songs = getArguments().getParcelableArrayList("songs");

        selectAdapter = new VKShareAdapter(activity, R.layout.item_list_friends_no_menu, button, editText, container, songs, dialog);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(selectAdapter);

        editText_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change sends a new request with the field's full text, and its result replaces
            // the list through the listener callbacks above.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                audioService.getFriendsSearch(s.toString());
            }
        });

        return view;
    }
}
