/*
 * Transformer that reacts to an ApiClient.ApiResult by showing its message on the MainActivity as
 * a success or error notice. The onSuccess producer runs only when the result succeeded. Both
 * values of kind follow the same steps, and the return value is always EmptyResult.instance.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

public final class ResultCallback implements Transformer {
    /**
     * Selects a branch in transform, but case 0 and the default branch do identical work, so every
     * value behaves the same.
     */
    public final int kind;
    public final MainActivity activity;
    public final Producer onSuccess;

    public ResultCallback(MainActivity activity, Producer onSuccess, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public final Object transform(Object input) {
        switch(this.kind) {
            case 0: {
                ApiClient.ApiResult result = (ApiClient.ApiResult)input;
                String s = "result";
                // The cast comes first, so input that is not an ApiResult fails there before this
                // null check is reached.
                Intrinsics.checkNotNullParameter(result, s);
                MainActivity activity = this.activity;
                boolean success = result.success;
                MessageUtils.show(activity, result.message, (success ? MessageUtils.MessageType.SUCCESS : MessageUtils.MessageType.ERROR));
                if(success) {
                    // The value returned by compute is discarded; the producer is run only for its
                    // effects.
                    this.onSuccess.compute();
                }
                return EmptyResult.instance;
            }
            default: {
                ApiClient.ApiResult result = (ApiClient.ApiResult)input;
                String s = "result";
                Intrinsics.checkNotNullParameter(result, s);
                MainActivity activity = this.activity;
                boolean success = result.success;
                MessageUtils.show(activity, result.message, (success ? MessageUtils.MessageType.SUCCESS : MessageUtils.MessageType.ERROR));
                if(success) {
                    this.onSuccess.compute();
                }
                return EmptyResult.instance;
            }
        }
    }
}
