/*
 * Applies a filter dialog on click. It trims the three text fields into the shared FilterState,
 * turning a null Editable into "". In mode 3 it also clears genre, country, language and quality,
 * and fills in audioType if that is empty. Next it checks the year range: if both years are
 * numbers and the start is larger than the end, a localized toast is shown and the dialog stays
 * open. The state fields are already overwritten at that point. Otherwise the dialog held in
 * dialogHolder is dismissed and the callback receives FilterState.copyOf of the filter.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ir.quadetor.app.MainActivity;

public final class FilterApplyListener implements View.OnClickListener {
    public final MainActivity.FilterState filter;
    public final EditText titleInput;
    public final EditText startYearInput;
    public final EditText endYearInput;
    public final int mode;
    public final MainActivity activity;
    public final ValueHolder dialogHolder;
    public final MainActivityHandler callback;

    public FilterApplyListener(MainActivity.FilterState filterState, EditText editText, EditText editText2, EditText editText3, int i, MainActivity mainActivity, ValueHolder valueHolder, MainActivityHandler mainActivityHandler) {
        this.filter = filterState;
        this.titleInput = editText;
        this.startYearInput = editText2;
        this.endYearInput = editText3;
        this.mode = i;
        this.activity = mainActivity;
        this.dialogHolder = valueHolder;
        this.callback = mainActivityHandler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Editable text = this.titleInput.getText();
        String title = null;
        if (text != null) {
            String obj = text.toString();
            if (obj != null) {
                title = StringUtils.trim(obj).toString();
            }
        }
        String audioType = "";
        String str3 = title == null ? "" : title;
        MainActivity.FilterState filterState = this.filter;
        filterState.title = str3;
        Editable text3 = this.startYearInput.getText();
        String str = null;
        if (text3 != null) {
            String obj2 = text3.toString();
            if (obj2 != null) {
                str = StringUtils.trim(obj2).toString();
            }
        }
        filterState.startYear = str == null ? "" : str;
        Editable text4 = this.endYearInput.getText();
        String str4 = null;
        if (text4 != null) {
            String obj3 = text4.toString();
            if (obj3 != null) {
                str4 = StringUtils.trim(obj3).toString();
            }
        }
        filterState.endYear = str4 == null ? "" : str4;
        // Mode 3 drops the genre, country, language and quality filters completely, keeping only
        // title, years and audio type.
        if (this.mode == 3) {
            filterState.genre = "";
            filterState.country = "";
            filterState.language = "";
            filterState.quality = "";
            // An audioType that is already set is kept; it is derived from the flags only when
            // empty.
            if (StringUtils.isEmpty(filterState.audioType)) {
                boolean dubbed = this.filter.dubbed;
                // Dubbed only gives "دوبله", subtitled only gives "زیرنویس", and both or neither
                // leave "".
                if (dubbed && !this.filter.subtitled) {
                    audioType = "دوبله";
                } else if (this.filter.subtitled && !dubbed) {
                    audioType = "زیرنویس";
                }
                filterState.audioType = audioType;
            }
        }
        MainActivity.FilterState filterState2 = this.filter;
        // Empty or non-numeric years parse to null, which skips the range check; "1400" and "1390"
        // would trip it because 1400 > 1390.
        Integer parseIntOrNull = NumberParser.parseIntOrNull(filterState2.startYear);
        Integer parseIntOrNull2 = NumberParser.parseIntOrNull(filterState2.endYear);
        if (parseIntOrNull != null && parseIntOrNull2 != null && parseIntOrNull.intValue() > parseIntOrNull2.intValue()) {
            MainActivity mainActivity = this.activity;
            mainActivity.getClass();
            Toast.makeText(mainActivity, Localizer.localize(mainActivity, "سال شروع نباید از سال پایان بزرگ‌تر باشد", "Start year cannot be greater than end year"), 0).show();
            return;
        }
        Object obj4 = this.dialogHolder.value;
        // Reaching this point without a dialog stored raises UninitializedPropertyAccessException
        // for "dialog".
        if (obj4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
        ((AlertDialog) obj4).dismiss();
        // The dialog is dismissed before the callback runs, so the callback works with the dialog
        // already closed.
        this.callback.transform(MainActivity.FilterState.copyOf(this.filter));
    }
}
