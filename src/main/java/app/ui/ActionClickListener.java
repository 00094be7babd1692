/*
 * One click listener serves two unrelated screens, and `kind` is fixed by whichever constructor
 * runs. The generic fields are reused for different objects in each case and are cast back in
 * onClick to match that kind. For kind 0, the trimmed editor text and an optional sticker tag from
 * the ValueHolder are joined and posted through ApiClient.send, and CommentPostResultHandler
 * receives the reply. For kind 1, every tab in the list is reset to the plain rounded background,
 * `input` gets the accent background, and PlayerActivity.fillPackGrid rebuilds the grid.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

// Kind 0 submits a comment (or opens the login screen); kind 1 selects one of the text tabs and refreshes the grid.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Set to 1 by the tab constructor and 0 by the comment constructor; any value other than 0
     * takes the default (tab) branch.
     */
    public final int kind;
    public final TextView input;
    public final boolean loggedIn;
    public final ViewGroup container;
    public final ValueHolder user;
    /**
     * Holds a ScrollView for kind 1 and a Producer for kind 0, so the casts below depend on kind.
     */
    public final Object scroll;
    public final JSONObject payload;
    /**
     * Holds the ArrayList of tab views for kind 1 and the MainActivity for kind 0.
     */
    public final Object source;
    /**
     * Holds the PlayerActivity for kind 1 and the comment EditText for kind 0.
     */
    public final KeyEvent.Callback target;

    public ActionClickListener(ArrayList arrayList, TextView textView, PlayerActivity playerActivity, JSONObject jSONObject, GridLayout container, ScrollView scroll, ValueHolder valueHolder, boolean z) {
        this.kind = 1;
        this.source = arrayList;
        this.input = textView;
        this.target = playerActivity;
        this.payload = jSONObject;
        this.container = container;
        this.scroll = scroll;
        this.user = valueHolder;
        this.loggedIn = z;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // When logged out, only the login screen is opened and nothing is sent.
                if (!this.loggedIn) {
                    Object obj = this.source;
                    ((MainActivity) obj).startActivity(new Intent((MainActivity) obj, AuthActivity.class));
                } else {
                    EditText editText = (EditText) this.target;
                    String text = StringUtils.trim(editText.getText().toString()).toString();
                    ValueHolder valueHolder = this.user;
                    JSONObject jSONObject = (JSONObject) valueHolder.value;
                    // A missing selection or a null tag both become "", so the blank checks below
                    // never see null.
                    String quote = jSONObject != null ? MainActivity.stickerTag(jSONObject) : null;
                    if (quote == null) {
                        quote = "";
                    }
                    MainActivity mainActivity = (MainActivity) this.source;
                    // The warning shows only when the text is short and there is no tag. For
                    // example, "hi" (2 chars) alone is rejected, but "hi" with a sticker tag is
                    // sent.
                    if (text.length() < 3 && StringUtils.isBlank(quote)) {
                        mainActivity.getClass();
                        MessageUtils.show(mainActivity, Localizer.localize(mainActivity, "دیدگاه خیلی کوتاه است", "Comment is too short"), MessageUtils.MessageType.WARNING);
                    } else {
                        // The tag goes first, and blank parts are dropped before joining. For
                        // example, tag "T" and text "nice" give "T\nnice", while an empty text
                        // gives just "T" with no stray newline.
                        Iterable parts = ListUtils.listOf(new String[]{quote, text});
                        ArrayList nonBlank = new ArrayList();
                        for (Object part : parts) {
                            if (!StringUtils.isBlank((String) part)) {
                                nonBlank.add(part);
                            }
                        }
                        String str = CollectionUtils.joinToString(nonBlank, "\n");
                        FrameLayout frameLayout = (FrameLayout) this.container;
                        // The send control is disabled and dimmed before the request starts. The
                        // frame, editor, holder, count view and producer are then handed to the
                        // result handler.
                        frameLayout.setEnabled(false);
                        frameLayout.setAlpha(0.55f);
                        ApiClient.instance.getClass();
                        ApiClient.send(mainActivity, this.payload, str, 0, false, null, new CommentPostResultHandler(frameLayout, mainActivity, editText, valueHolder, this.input, (Producer) this.scroll));
                    }
                }
                break;
            default:
                // All tabs are reset before `input` is highlighted, so the previously selected tab
                // loses its accent.
                Iterator it = ((ArrayList) this.source).iterator();
                while (it.hasNext()) {
                    ((TextView) it.next()).setBackground(((PlayerActivity) this.target).roundedBackground(999, 210, 52));
                }
                GradientDrawable selectedBackground = ((PlayerActivity) this.target).accentBackground(999);
                TextView textView = this.input;
                textView.setBackground(selectedBackground);
                // Redraws the grid with the same scroll view, holder, login flag and payload this
                // listener was built with.
                PlayerActivity.fillPackGrid((GridLayout) this.container, (PlayerActivity) this.target, (ScrollView) this.scroll, this.user, this.loggedIn, this.payload);
                break;
        }
    }

    public ActionClickListener(boolean z, MainActivity mainActivity, EditText editText, ValueHolder valueHolder, FrameLayout container, JSONObject jSONObject, TextView textView, Producer producer) {
        this.kind = 0;
        this.loggedIn = z;
        this.source = mainActivity;
        this.target = editText;
        this.user = valueHolder;
        this.container = container;
        this.payload = jSONObject;
        this.input = textView;
        this.scroll = producer;
    }
}
