/*
 * Keeps the chosen friend's id in selectedId. Each bind checks the radio button whose friend
 * matches it, and a tap stores a new id, shows the bottom container and redraws all rows. The send
 * button, wired in the constructor, calls AudioService.sendSongs with the selected id, the songs
 * and the field's text. It stays disabled until the request fails or the dialog closes on success.
 */
package com.raldelix.appplayer.ui.adapter.vk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.service.AudioService;

import java.util.ArrayList;

/**
 * Friends to share songs with. Tapping a friend selects them and shows the message field and the
 * send button; sending passes the songs and the message to that friend, then closes the dialog.
 */
public class VKShareAdapter extends RecyclerView.Adapter<VKShareAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final int itemLayoutRes;
    private final MaterialButton sendButton;
    private final AppCompatEditText editText;
    private final View bottomContainer;
    private final ArrayList<Song> songs;
    private final MaterialDialog dialog;
    private ArrayList<Friends> friends = new ArrayList<>();
    /**
     * 0, the int default, means no friend is selected yet, and send does nothing.
     */
    private int selectedId;

    public VKShareAdapter(FragmentActivity activity, @LayoutRes int itemLayoutRes, MaterialButton sendButton,
                          AppCompatEditText editText, View bottomContainer, ArrayList<Song> songs, MaterialDialog dialog) {
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.sendButton = sendButton;
        this.editText = editText;
        this.bottomContainer = bottomContainer;
        this.songs = songs;
        this.dialog = dialog;
        sendButton.setOnClickListener(v -> send());
    }

    public void swapDataSet(ArrayList<Friends> friends) {
        // Keeps the given list itself and does not copy it; the previous selection stays as it
        // was.
        this.friends = friends;
        notifyDataSetChanged();
    }

    private void send() {
        if (selectedId == 0) return;
        // Disabled while the request runs so a second tap cannot send twice; only an error enables
        // it again.
        sendButton.setEnabled(false);
        new AudioService(activity).sendSongs(selectedId, songs, String.valueOf(editText.getText()), new AudioService.ListenerTitle() {
            @Override
            public void onComplete(String messageId) {
                Toast.makeText(activity, R.string.message_sent, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onError(String error) {
                sendButton.setEnabled(true);
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Friends friend = friends.get(position);
        holder.title.setText(friend.getFullName());
        // Selection is by friend id, not by position, so it survives reordering or a new data set
        // holding the same friend.
        holder.check.setChecked(friend.getId() == selectedId);
        holder.itemView.setOnClickListener(v -> {
            selectedId = friend.getId();
            bottomContainer.setVisibility(View.VISIBLE);
            // Every row is redrawn so the previously checked radio button clears. Example:
            // choosing friend 5 and then friend 7 leaves only 7 checked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RadioButton check;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            check = itemView.findViewById(R.id.check);
        }
    }
}
