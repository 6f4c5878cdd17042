package allison.allison.allison;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

/**
 * Lets a Kotlin callback serve as the app bar's Up fallback: it answers what the callback returns.
 */
public final class CallbackAdapter implements AppBarConfiguration.OnNavigateUpListener {
    private final Function0<Boolean> callback;

    public CallbackAdapter(Function0<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public boolean onNavigateUp() {
        return callback.invoke();
    }
}
