package com.veldetro.myq.dialog;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.adapter.FileListAdapter;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

/**
 * This class allows us to show the notification sounds on the device and select and
 * save a new notification sound.
 */
public class NotificationSoundChooser extends Fragment {

    /**
     * Paths which we search for possible notification ringtones.
     */
    private static final String[] searchPaths =
            new String[]{"/system/media/audio/notifications",
                    "/storage/emulated/0/Notifications"};
    /**
     * List of media file formats which Android can play.
     */
    private static final String[] audioExtensions = {"mp3", "m4a", "wav", "oGg"};
    /**
     * Shown only while the adapter has a valid selection; see updateSaveButton.
     */
    private Button saveButton;
    private ListView fileList;
    private FileListAdapter adapter;

    private static int compareByName(File fileA, File fileB) {
        // Case-insensitive so names sort alphabetically regardless of capitals.
        return fileA.getName().compareToIgnoreCase(fileB.getName());
    }

    /**
     * When the user clicks on a file, select and play that notification tone.
     */
    private void onFileSelected(AdapterView<?> parent, View view, int position, long id) {
        final File file = (File) fileList.getItemAtPosition(position);
        final RadioButton radioButton = view.findViewById(R.id.radio_itemselection);
        radioButton.setChecked(true);

        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        // A file that cannot be played is unselected, which hides the save button.
        if (!previewSound(file)) {
            // Unselect what we detect is no longer a playable file
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }

        updateSaveButton();
    }

    /**
     * Checks a filename to see if it ends in an audio file extension so that
     * we can show a playable file or ignore it.
     */
    private boolean isAudioFile(final File file) {
        boolean result = false;
        // Both sides are lower-cased, so the casing of entries in audioExtensions does not matter.
        final String fileName = file.getName().toLowerCase(Locale.getDefault());

        for (final String extension : audioExtensions) {
            if (fileName.endsWith(extension.toLowerCase(Locale.getDefault()))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Put this user setting into memory and store on disk.
     */
    private void saveSelection() {
        AppPreferences preferences = AppServices.getPreferences();
        int selectedPosition = adapter.getSelectedPosition();

        // Save the notification sound selection here
        String soundFilePath = ((File) adapter.getItem(selectedPosition)).getPath();
        preferences.setNotificationSound(soundFilePath);
        preferences.save();
        // Notify them before swiping the screen away
        showMessage(R.string.NotificationSettingSaved);
        dismissChooser();
    }

    private void dismissChooser() {
        // Throws if the fragment is not attached to a fragment manager.
        Objects.requireNonNull(getFragmentManager()).popBackStack();
    }

    /**
     * Try to play the given file and return if we were able to play it
     * or not.
     */
    private boolean previewSound(final File file) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        boolean result = true;

        try {
            // Playback starts only once preparation completes, and the player is released when it
            // finishes.
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (Exception exception) {
            AppLogger.log(AppLogger.LogLevel.WARN, "mediaPlayer failed");
            mediaPlayer.release();
            showMessage(R.string.UnableToSave);
            result = false;
        }

        return result;
    }

    private void onSaveClicked(View view) {
        saveSelection();
    }

    private boolean isSelectableFile(final File file) {
        return !file.isDirectory() && file.canRead() && isAudioFile(file);
    }

    private void onCancelClicked(View view) {
        dismissChooser();
    }

    /**
     * Display a message briefly to the user.
     */
    private void showMessage(int resourceId) {
        final String errorMessage = getString(resourceId);
        // The host activity must be a SessionActivity, otherwise the cast throws.
        SessionActivity activity = (SessionActivity) Objects.requireNonNull(getActivity());
        activity.getDialogHelper().showToast(getActivity(), errorMessage);
    }

    /**
     * Load the files from the searchPath directory into the file list adapter.
     */
    private void loadFiles() {
        ArrayList<File> dataFilter = new ArrayList<>();
        for (String searchPath : searchPaths) {
            try {
                // listFiles returns null for a missing or unreadable directory; Arrays.asList then
                // throws, which is caught so the other search paths still load.
                dataFilter.addAll(Arrays.asList(new File(searchPath).listFiles(this::isSelectableFile)));
            } catch (NullPointerException exception) {
                AppLogger.log(AppLogger.LogLevel.ERROR, "notification paths failed " + Log.getStackTraceString(exception));
            }
        }

        // Alphabetize the results
        Collections.sort(dataFilter, NotificationSoundChooser::compareByName);
        // A new adapter starts with no selection, so the save button stays hidden until a file is
        // picked.
        adapter = new FileListAdapter(getActivity(), dataFilter);
        fileList.setAdapter(adapter);
        updateSaveButton();
    }

    /**
     * If we failed to find a file selection, then we hide the save button
     * so that only properly detected files can be saved.
     */
    private void updateSaveButton() {
        if (adapter.getSelectedPosition() < 0) {
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {
        final View result = inflater.inflate(R.layout.fragment_file_chooser, container, false);
        saveButton = result.findViewById(R.id.button_right);
        Button cancelButton = result.findViewById(R.id.button_left);
        fileList = result.findViewById(R.id.list_filechooser);

        saveButton.setText(R.string.Save);
        cancelButton.setText(R.string.Cancel);

        cancelButton.setOnClickListener(this::onCancelClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        // fileList must be assigned before loadFiles, which sets its adapter.
        loadFiles();

        fileList.setOnItemClickListener(this::onFileSelected);
        return result;
    }
}
