package mfu.faluo.colorbox;

import revue.motomeru.allison.allison_2;
import revue.motomeru.smartphone.irozuku_2;

public final  class NavigateUpFallback
        extends irozuku_2<Boolean>
        implements allison_2<Boolean>  {
    /**
     * A single shared instance is passed to the app-bar configuration as its Up fallback.
     */
    public static final NavigateUpFallback INSTANCE = new NavigateUpFallback();

    public NavigateUpFallback() {
        super(0);
    }

}
