/*
 * One click listener covers three unrelated list actions, chosen by the constructor that built it:
 * opening an item from the main activity, dismissing an input dialog and submitting its text, or
 * jumping to a playlist position in the player. Each constructor puts its arguments into the same
 * five generic fields and sets mode. onClick casts those fields back to the types that constructor
 * stored, so the field contents only make sense together with mode.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ListEntryClickListener implements View.OnClickListener {

    public final Object target;       // activity or playlist
    public final Serializable payload;        // dialog holder, string or position holder
    public final int index;          // value passed on when clicked
    public final Object extra;        // input field, string or list
    public final Object secondary;        // handler, JSON item or player activity
    public final int mode;        // selects the click behaviour, set by the constructor


    public ListEntryClickListener(
            MainActivity activity,
            String sortKey,
            int commentId,
            String text,
            JSONObject comment
    ) {
        // In mode 1 the sort key is stored as payload and the comment JSON as secondary. On click,
        // the JSON is turned into a description string before the item is opened.
        mode = 1;
        this.target = activity;
        this.payload = sortKey;
        this.index = commentId;
        this.extra = text;
        this.secondary = comment;
    }
    public ListEntryClickListener(
            ValueHolder dialogHolder,
            MainActivity activity,
            EditText input,
            int isEdit,
            MainActivityHandler handler
    ) {
        mode = 0;
        this.payload = dialogHolder;
        this.target = activity;
        this.extra = input;
        // isEdit is kept in index and becomes the first SubmitOptions argument when the listener
        // is clicked.
        this.index = isEdit;
        this.secondary = handler;
    }

    public ListEntryClickListener(
            IntRef posRef,
            int lastIndex,
            ArrayList playlistV,
            List fullPlaylist,
            PlayerActivity posterActivity
    ) {
        mode = 2;
        this.payload = posRef;
        this.index = lastIndex;
        this.target = playlistV;
        this.extra = fullPlaylist;
        this.secondary = posterActivity;
    }

    @Override
    public void onClick(View v) {

        if (mode == 1) {

            MainActivity activity = (MainActivity) target;
            String text = (String) extra;
            String description = MainActivity.describeItem((JSONObject) secondary);
            activity.openItem(index, (String) payload, text, description);
        }

        else if (mode == 0) {
            // The dialog is read from the holder at click time, not at construction, so the holder
            // can be filled after this listener is created. The dialog is dismissed before the
            // input is submitted.
            AlertDialog dialog = (AlertDialog) ((ValueHolder) payload).value;
            dialog.dismiss();

            EditText input = (EditText) extra;

            MainActivity.SubmitOptions clickOptions = new MainActivity.SubmitOptions(index, null, null, null, null, null, 1048574);

            ((MainActivity) target).submitInput(input, clickOptions, (MainActivityHandler) secondary);
        }

        else if (mode == 2) {
            IntRef posRef = (IntRef) payload;
            // The clicked index is written into the shared IntRef before playFromList runs, so
            // that call and every other holder of posRef see the new position. For example,
            // lastIndex 3 sets element to 3.
            posRef.element = index;
            PlayerActivity.playFromList((ArrayList) target, (List) extra, posRef, (PlayerActivity) secondary);
        }

    }
}
