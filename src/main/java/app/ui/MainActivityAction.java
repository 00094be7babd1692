/*
 * Wraps one MainActivity navigation command as a Producer, run only when compute is called. Mode 0
 * shows favorites, 1 opens the list page, 2 search and 4 the box office, while modes 3, 5, 6 and
 * any other value open the home screen. compute always returns EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

public final class MainActivityAction implements Producer {
    public final int mode;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object compute() {
        EmptyResult emptyResult = EmptyResult.instance;
        MainActivity mainActivity;
        switch (this.mode) {
            case 0:
                mainActivity = this.activity;
                mainActivity.showFavorites();
                break;
            case 1:
                // Passes null and false for every other argument together with the fixed value 31.
                MainActivity.openListPage(this.activity, null, null, false, null, false, 31);
                break;
            case 2:
                mainActivity = this.activity;
                mainActivity.showSearch();
                break;
            case 3:
                mainActivity = this.activity;
                mainActivity.openHome();
                break;
            case 4:
                mainActivity = this.activity;
                mainActivity.showBoxOffice();
                break;
            case 5:
                mainActivity = this.activity;
                mainActivity.openHome();
                break;
            case 6:
                mainActivity = this.activity;
                mainActivity.openHome();
                break;
            default:
                mainActivity = this.activity;
                mainActivity.openHome();
                break;
        }
        return emptyResult;
    }
}
