package x;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.List;

/**
 * a() lists the classes this one depends on; b builds the value from a Context.
 */
public interface C1<T> {

    List<Class<? extends C1<?>>> a();

    ProfileInstallerInitializer.Result b(Context context);
}
