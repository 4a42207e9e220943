/*
 * Parcelable that carries an error message and a numeric code. It is built from a Throwable or
 * directly, can be turned into a zzay, and is written to a parcel as field 1 (message) and field 2
 * (code). The constructor replaces a null message with an empty string, so message is never null.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.util.zzay;
import com.google.android.gms.internal.ads.d33;
import com.google.android.gms.internal.ads.no2;

import adsclient.ErrorDetails;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class ErrorInfoParcelable extends ParcelableBase {
    public static final Parcelable.Creator<ErrorInfoParcelable> CREATOR = new ErrorInfoParcelableCreator();

    public final String message;

    public final int errorCode;

    ErrorInfoParcelable(String text, int code) {
        if (text == null) {
            text = "";
        }
        message = text;
        errorCode = code;
    }

    // Falls back to the mapped error text when the throwable has no message
    public static ErrorInfoParcelable fromThrowable(Throwable error) {
        // The ErrorDetails from no2.a always supply the code; their message is used only when
        // d33.d accepts the throwable's own message.
        ErrorDetails details = no2.a(error);
        String message = error.getMessage();
        if (d33.d(message)) {
            message = details.message;
        }
        return new ErrorInfoParcelable(message, details.code);
    }

    public final zzay toResponseStatus() {
        return new zzay(this.message, this.errorCode);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // begin returns the start position that finish needs; every field write must sit between
        // the two calls.
        int start = ParcelWriter.begin(parcel);
        ParcelWriter.writeString(parcel, 1, this.message, false);
        ParcelWriter.writeInt(parcel, 2, this.errorCode);
        ParcelWriter.finish(parcel, start);
    }
}
