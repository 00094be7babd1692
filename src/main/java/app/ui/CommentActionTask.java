/*
 * Runs one deferred action on a single comment, picked by kind. Kind 0 builds a POST body from the
 * item payload and the comment id, sends "comment_delete" through ApiClient and returns that
 * response. Any other kind treats the context as a MainActivity and opens a report dialog, or
 * sends a logged-out user to AuthActivity with a toast. Inside the dialog, a shared ValueHolder
 * holds the chosen reason code. The option click listeners write to it, and ReportSubmitListener
 * later reads it together with the free-text field and a second holder that gives it the dialog.
 * Checked exceptions from building the JSON are rethrown unchecked through sneakyThrow.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class CommentActionTask implements Producer {
    /**
     * Selects the branch in compute: 0 deletes the comment, and every other value opens the report
     * dialog.
     */
    public final int kind;
    public final Context context;
    public final JSONObject comment;
    public final long commentId;

    /**
     * Arguments arrive as (context, comment, id, kind), which is not the order the fields are
     * declared in.
     */
    public CommentActionTask(Context context, JSONObject jSONObject, long j, int i) {
        this.kind = i;
        this.context = context;
        this.comment = jSONObject;
        this.commentId = j;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        try {
            Object obj;
            // The report branch returns this shared empty value whether or not the dialog opened;
            // only the delete branch returns real data.
            EmptyResult emptyResult = EmptyResult.instance;
            int i = this.kind;
            long j = this.commentId;
            Context context = this.context;
            switch (i) {
                case 0:
                    JSONObject jSONObject = new JSONObject();
                    ApiClient apiClient = ApiClient.instance;
                    JSONObject jSONObject2 = this.comment;
                    apiClient.getClass();
                    jSONObject.put("item", ApiClient.itemPayload(jSONObject2));
                    jSONObject.put("comment_id", j);
                    // The caller gets the request's result directly, so a delete yields the server
                    // response rather than EmptyResult.
                    return ApiClient.request(context, "comment_delete", "POST", jSONObject, true);
                default:
                    Object obj2 = context;
                    // The report branch requires the context to be a MainActivity; any other
                    // Context fails here with a ClassCastException.
                    MainActivity mainActivity = (MainActivity) obj2;
                    mainActivity.getClass();
                    Session.instance.getClass();
                    // A logged-out user never sees the dialog; the method still returns
                    // EmptyResult after starting the auth screen.
                    if (!Session.isLoggedIn(mainActivity)) {
                        Toast.makeText(mainActivity, "برای گزارش دیدگاه وارد حساب شوید", 0).show();
                        mainActivity.startActivity(new Intent(mainActivity, AuthActivity.class));
                        obj = emptyResult;
                    } else {
                        // Filled only after the dialog is created further down. The submit
                        // listener receives the holder rather than the dialog, because the dialog
                        // does not exist yet when the listener is built.
                        ValueHolder dialogHolder = new ValueHolder<>();
                        LinearLayout linearLayout = UiFactory.createRow(mainActivity, 1, 1);
                        linearLayout.setPadding(mainActivity.dp(17), mainActivity.dp(17), mainActivity.dp(17), mainActivity.dp(17));
                        linearLayout.setBackground(mainActivity.roundedBackground(mainActivity.cardColor, mainActivity.dp(24), Color.argb(120, 239, 68, 68)));
                        TextView label = UiFactory.createLabel(mainActivity, "گزارش دیدگاه");
                        label.setTextColor(mainActivity.primaryTextColor);
                        label.setTextSize(19.0f);
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        // Gravity 5 is RIGHT, which aligns the Persian title to the right edge.
                        label.setGravity(5);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.bottomMargin = mainActivity.dp(6);
                        linearLayout.addView(label, layoutParams);
                        TextView textView = new TextView(mainActivity);
                        textView.setText("دلیل گزارش را انتخاب کنید. هر کاربر برای هر دیدگاه فقط یک گزارش فعال دارد.");
                        textView.setTextColor(mainActivity.mutedTextColor);
                        textView.setTextSize(12.2f);
                        textView.setGravity(5);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams2.bottomMargin = mainActivity.dp(12);
                        linearLayout.addView(textView, layoutParams2);
                        ValueHolder reasonHolder = new ValueHolder<>();
                        // Starts as "spam", so submitting without tapping any option still sends a
                        // valid reason.
                        reasonHolder.value = "spam";
                        // Each option pairs the reason code sent to the server (first) with the
                        // Persian label shown to the user (second).
                        Iterable options = ListUtils.listOf(new DialogOption[]{new DialogOption("spam", "اسپم یا تبلیغ"), new DialogOption("insult", "توهین یا آزار"), new DialogOption("spoiler", "افشای اسپویل بدون هشدار"), new DialogOption("illegal", "محتوای غیرمجاز یا نامناسب"), new DialogOption("other", "سایر")});
                        ArrayList arrayList = new ArrayList();
                        Iterator it = options.iterator();
                        while (it.hasNext()) {
                            DialogOption dialogOption = (DialogOption) it.next();
                            String str = (String) dialogOption.first;
                            TextView label2 = UiFactory.createLabel(mainActivity, (String) dialogOption.second);
                            UiFactory.styleText(label2, mainActivity.primaryTextColor, 13.0f, 21);
                            label2.setPadding(mainActivity.dp(13), 0, mainActivity.dp(13), 0);
                            MainActivity.applyPressEffect(mainActivity, label2, 15, 1.035f, 0.0f);
                            // Each listener gets the same reasonHolder and the same arrayList.
                            // Tapping an option can therefore store its code and reach every
                            // option row, including rows added after this one.
                            label2.setOnClickListener(new CommentDialogClickListener(reasonHolder, str, arrayList, mainActivity, 9));
                            // Records the code together with its row so that later code can match
                            // the selected code to the view that shows it.
                            arrayList.add(new DialogOption(str, label2));
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, mainActivity.dp(46));
                            layoutParams3.bottomMargin = mainActivity.dp(7);
                            linearLayout.addView(label2, layoutParams3);
                        }
                        // Called only after the loop, so every option row is already in the list
                        // it receives.
                        MainActivity.bindOptions(arrayList, reasonHolder, mainActivity);
                        EditText editText = new EditText(mainActivity);
                        editText.setHint("توضیح تکمیلی (اختیاری)");
                        editText.setHintTextColor(Color.rgb(120, 120, 132));
                        editText.setTextColor(mainActivity.primaryTextColor);
                        editText.setTextSize(13.0f);
                        // 53 is TOP (48) plus RIGHT (5): text starts in the upper-right corner,
                        // matching right-to-left input.
                        editText.setGravity(53);
                        editText.setMinLines(2);
                        editText.setMaxLines(4);
                        editText.setBackground(mainActivity.panelBackground(16, 226, 62, false));
                        editText.setPadding(mainActivity.dp(12), mainActivity.dp(11), mainActivity.dp(12), mainActivity.dp(11));
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, mainActivity.dp(90));
                        layoutParams4.bottomMargin = mainActivity.dp(11);
                        linearLayout.addView(editText, layoutParams4);
                        TextView textView2 = new TextView(mainActivity);
                        textView2.setText("ارسال گزارش");
                        textView2.setTextColor(-1);
                        textView2.setTextSize(14.0f);
                        textView2.setTypeface(Typeface.DEFAULT_BOLD);
                        // 17 is CENTER, placing the button label in the middle both horizontally
                        // and vertically.
                        textView2.setGravity(17);
                        textView2.setBackground(mainActivity.roundedBackground(Color.rgb(174, 43, 62), mainActivity.dp(17), Color.argb(150, 239, 68, 68)));
                        MainActivity.applyPressEffect(mainActivity, textView2, 18, 1.04f, 0.0f);
                        textView2.setOnClickListener(new ReportSubmitListener(textView2, mainActivity, this.comment, j, reasonHolder, editText, dialogHolder));
                        linearLayout.addView(textView2, new LinearLayout.LayoutParams(-1, mainActivity.dp(52)));
                        // The dialog is built only after every child view has been added to the
                        // layout it wraps.
                        Dialog dialog = new AlertDialog.Builder(mainActivity).setView(linearLayout).create();
                        dialogHolder.value = dialog;
                        // A null dialog raises an UninitializedPropertyAccessException for
                        // "dialog" instead of failing later at show().
                        if (dialog == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dialog");
                            throw null;
                        }
                        // The dialog is shown first; the styling call below then receives the
                        // shown instance, read back through the holder.
                        dialog.show();
                        Object value = dialogHolder.value;
                        if (value == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dialog");
                            throw null;
                        }
                        AlertDialog alertDialog = (AlertDialog) value;
                        // Takes the last option row (the "other" option) and passes its TextView
                        // to styleDialog. If the list were empty, null is passed instead.
                        DialogOption dialogOption2 = (DialogOption) CollectionUtils.lastOrNull(arrayList);
                        MainActivity.styleDialog(mainActivity, alertDialog, linearLayout, dialogOption2 == null ? null : (TextView) dialogOption2.second, 560, false, 0.0f, 48);
                        obj = emptyResult;
                    }
                    return obj;
            }
        } catch (Throwable thrown) {
            // JSONException from put() is checked, so it is rethrown this way to escape compute
            // without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
