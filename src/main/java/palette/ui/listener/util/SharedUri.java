package palette.ui.listener.util;

import android.net.Uri;

import java.io.Serializable;

/**
 * Carries the Uri of a shared picture in a Bundle through putSerializable.
 */
public final class SharedUri implements Serializable
{
    /**
     * Public and mutable; whoever puts it in the Bundle sets it first.
     */
    public Uri uri;
}
