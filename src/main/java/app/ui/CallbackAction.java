/*
 * Groups four single-argument callbacks behind one Transformer, chosen by kind, with the two
 * stored objects as context. Kind 0 shows a success text and closes an AuthActivity. Kind 1 passes
 * a JSON response to InternalDownloadService.markCompleted. Kind 2 forwards a chosen option and
 * shows its label. Any other kind forwards a Boolean and then moves onboarding to its next page.
 */
package app.ui;

import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.InternalDownloadService;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.OnboardingActivity;

import org.json.JSONObject;

public final class CallbackAction implements Transformer {

    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Shortcut for kind 1: first is the string given to markCompleted and second is the download
     * job.
     */
    public CallbackAction(String str, InternalDownloadService.DownloadJob job) {
        this.kind = 1;
        this.first = str;
        this.second = job;
    }

    /**
     * What first and second hold depends on i; transform casts them to the types each kind
     * expects.
     */
    public CallbackAction(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object transform(Object obj) {
        EmptyResult emptyResult = EmptyResult.instance;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (this.kind) {
            case 0:
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                AuthActivity authActivity = (AuthActivity) obj3;
                // After any result the success text in second is shown before the screen closes
                // with RESULT_OK.
                MessageUtils.show(authActivity, (String) obj2, MessageUtils.MessageType.SUCCESS);
                authActivity.setResult(-1);
                authActivity.finish();
                return emptyResult;
            case 1:
                // Returns whatever markCompleted gives back, while every other kind returns
                // EmptyResult.
                return InternalDownloadService.markCompleted((String) obj3, (InternalDownloadService.DownloadJob) obj2, (JSONObject) obj);
            case 2:
                MainActivity.Choice option = (MainActivity.Choice) obj;
                Intrinsics.checkNotNullParameter(option, "option");
                ((Transformer) obj3).transform(option);
                ((TextView) obj2).setText(option.label);
                return emptyResult;
            default:
                Boolean flag = (Boolean) obj;
                flag.booleanValue();
                ((Transformer) obj3).transform(flag);
                ((OnboardingActivity) obj2).goToNextPage();
                return emptyResult;
        }
    }
}
