/*
 * Handles the API reply to a player sync message. On success it raises the activity's
 * lastSequenceNo to the reply state's sequence_no when one is present. When a message other than
 * state fails, a host still in the room gets a delayed resend as long as attempt is below 1.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;

public final class SequenceResultHandler implements Transformer {

    public final String messageType;
    public final int attempt;
    public final PlayerActivity activity;

    public SequenceResultHandler(int i, PlayerActivity playerActivity, String str) {
        this.messageType = str;
        this.attempt = i;
        this.activity = playerActivity;
    }

    @Override
    public final Object transform(Object obj) {
        ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
        Intrinsics.checkNotNullParameter(apiResult, "result");
        PlayerActivity playerActivity = this.activity;
        if (apiResult.success) {
            JSONObject data = apiResult.data;
            if (data != null) {
                JSONObject optJSONObject = data.optJSONObject("state");
                if (optJSONObject != null) {
                    long optLong = optJSONObject.optLong("sequence_no", -1);
                    // -1 marks a missing number. max keeps lastSequenceNo from moving backwards:
                    // with 12 stored and 9 in the reply, it stays 12.
                    if (optLong >= 0) {
                        playerActivity.lastSequenceNo = Math.max(playerActivity.lastSequenceNo, optLong);
                    }
                }
            }
        } else if (!this.messageType.equals("state")) {
            int i2 = this.attempt;
            // A resend happens only when attempt is below 1, and it is posted 260 ms later.
            if (i2 < 1 && playerActivity.inRoom && playerActivity.isHost) {
                playerActivity.handler.postDelayed(new ResendTask(i2, playerActivity, this.messageType), 260);
            }
        }
        return EmptyResult.instance;
    }
}
