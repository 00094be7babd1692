/*
 * A single Transformer that performs one of many conversions, chosen by the mode fixed at
 * construction, so it can be passed wherever a one-argument function is expected. Modes 0, 1, 10,
 * 12 and 17 to 20 turn a Byte into two hex digits. Modes 2 to 9 hand their input to parsing and
 * JSON field readers of the downloads screen and the download service. Mode 15 parses a match's
 * text as an int. Modes 11, 13, 14, 16 and every other value take an ApiResult and discard it.
 * Each mode casts its input, so an input of the wrong type throws ClassCastException.
 */
package app.ui;

import java.util.Arrays;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.InternalDownloadService;

import org.json.JSONObject;

public final class DispatchFunction implements Transformer {
    // Selects which conversion this instance performs
    public final int mode;

    public DispatchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        EmptyResult emptyResult = EmptyResult.instance;
        switch (mode) {
            case 0:
                // Masking with 255 gives the unsigned value, so byte -1 becomes 255 and prints
                // "ff", while byte 10 prints "0a".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            case 1: {
                byte value = (Byte) input;
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(value & 255)}, 1));
            }
            case 2:
                // Modes 2 to 9 only cast and forward; the real work is done in the called static
                // methods.
                return DownloadsActivity.matchText((MatchIterator) input);
            case 3:
                return DownloadsActivity.parseNumber((String) input);
            case 4:
                return InternalDownloadService.readId((JSONObject) input);
            case 5:
                return InternalDownloadService.readUrl((JSONObject) input);
            case 6:
                return InternalDownloadService.readTitle((JSONObject) input);
            case 7:
                return InternalDownloadService.readName((JSONObject) input);
            case 8:
                return InternalDownloadService.readFile((JSONObject) input);
            case 9:
                return InternalDownloadService.readOrder((JSONObject) input);
            case 10: {
                Byte boxed = (Byte) input;
                boxed.byteValue();
                // Passes the boxed Byte itself to the formatter rather than a masked int.
                return String.format("%02x", Arrays.copyOf(new Object[]{boxed}, 1));
            }
            case 11: {
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                // Only the non-null check runs; the shared EmptyResult instance is returned for
                // every input.
                return emptyResult;
            }
            case 12: {
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            }
            case 13: {
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                return emptyResult;
            }
            case 14: {
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                return emptyResult;
            }
            case 15: {
                MatchIterator matchIterator = (MatchIterator) input;
                Intrinsics.checkNotNullParameter(matchIterator, "it");
                return NumberParser.parseIntOrNull(matchIterator.getValue());
            }
            case 16: {
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                return emptyResult;
            }
            case 17: {
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            }
            case 18: {
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            }
            case 19: {
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            }
            case 20: {
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            }
            default: {
                // Any mode outside 0 to 20 lands here and casts its input to ApiResult.
                ApiClient.ApiResult apiResult = (ApiClient.ApiResult) input;
                Intrinsics.checkNotNullParameter(apiResult, "it");
                return emptyResult;
            }
        }
    }
}
