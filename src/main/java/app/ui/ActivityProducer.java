/*
 * Deferred action bound to a MainActivity and its QueryParams, run through compute(). Kind 0
 * applies the parameters to the activity; any other kind opens a list page built from the
 * parameters' title and category. Both paths return EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class ActivityProducer implements Producer {
    public final int kind;
    public final MainActivity activity;
    public final MainActivity.QueryParams params;

    public ActivityProducer(MainActivity mainActivity, MainActivity.QueryParams queryParams, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.params = queryParams;
    }

    @Override
    public final Object compute() {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        MainActivity.QueryParams queryParams = this.params;
        switch (kind) {
            case 0: {
                // Each call passes the activity the result of QueryParams.copy, not the stored
                // params object itself.
                MainActivity.QueryParams copy = MainActivity.QueryParams.copy(queryParams);
                mainActivity.applyParams(copy);
                return EmptyResult.instance;
            }
            default: {
                String title = queryParams.title;
                String category = queryParams.category;
                MainActivity.QueryParams copy = MainActivity.QueryParams.copy(queryParams);
                MainActivity.openListPage(mainActivity, title, category, false, copy, true, 4);
                return EmptyResult.instance;
            }
        }
    }
}
