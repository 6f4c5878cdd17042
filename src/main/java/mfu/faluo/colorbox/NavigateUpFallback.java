package mfu.faluo.colorbox;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final  class NavigateUpFallback
        extends Lambda<Boolean>
        implements Function0<Boolean>  {
    /**
     * A single shared instance is passed to the app-bar configuration as its Up fallback.
     */
    public static final NavigateUpFallback INSTANCE = new NavigateUpFallback();

    public NavigateUpFallback() {
        super(0);
    }

    /**
     * Up is not handled here, so the activity's own Up handling goes on.
     */
    @Override
    public Boolean invoke() {
        return false;
    }

}
