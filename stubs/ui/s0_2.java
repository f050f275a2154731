package ui;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Stand-in: the app's shrunk name for kotlinx-coroutines' Dispatchers. */
public final class s0_2 {
    private s0_2() {
    }

    /** IO */
    public static CoroutineDispatcher b() {
        return Dispatchers.getIO();
    }
}
