/*
 * Handles the result of a vote request: it ends the loading state, then either shows an error or
 * copies the new counts and the user's vote into voteJson, shows a success message and runs
 * onSuccess. voteJson is changed in place, so any other holder of that object sees the new values.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

public final class VoteCallback implements Transformer {
    public final BooleanHolder loadingHolder;
    public final MainActivity activity;
    public final Producer onSuccess;
    public final JSONObject voteJson;
    public final String previousVote;

    public VoteCallback(BooleanHolder loadingHolder,
                        MainActivity activity,
                        Producer onSuccess,
                        JSONObject voteJson,
                        String previousVote) {
        this.loadingHolder = loadingHolder;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.voteJson = voteJson;
        this.previousVote = previousVote;
    }

    @Override
    public Object transform(Object o) {
        try {
            ApiClient.ApiResult result = (ApiClient.ApiResult) o;

            // Loading is cleared before branching, so both outcomes end it.
            loadingHolder.value = false;

            if (!result.success) {
                String msg = result.message;
                // A blank server message falls back to a default that Localizer picks from the two
                // given texts.
                if (StringUtils.isBlank(msg)) {
                    msg = Localizer.localize(
                            activity,
                            "ثبت رأی انجام نشد",
                            "Could not save vote"
                    );
                }

                MessageUtils.show(activity, msg, MessageUtils.MessageType.ERROR);
                // Failure leaves voteJson unchanged and does not run onSuccess.
                return EmptyResult.instance;
            }

            JSONObject data = result.data;
            if (data != null) {
                // Each count falls back to voteJson's current value and user_vote to previousVote,
                // so keys missing from the reply leave those values as they are; a null data skips
                // the update but still reports success.
                voteJson.put("like_count",
                        data.optInt("like_count", voteJson.optInt("like_count")));

                voteJson.put("dislike_count",
                        data.optInt("dislike_count", voteJson.optInt("dislike_count")));

                voteJson.put("user_vote",
                        data.optString("user_vote", previousVote));
            }

            MessageUtils.show(
                    activity,
                    Localizer.localize(
                            activity,
                            "رأی شما ثبت شد",
                            "Your vote was saved"
                    ),
                    MessageUtils.MessageType.SUCCESS
            );

            // onSuccess runs last, after voteJson already holds the new values.
            onSuccess.compute();
            return EmptyResult.instance;
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked exception; pass it on unchanged
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without wrapping: the cast to T is erased at runtime, and the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
