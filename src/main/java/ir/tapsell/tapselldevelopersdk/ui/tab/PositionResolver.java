package ir.tapsell.tapselldevelopersdk.ui.tab;

/**
 * Maps a tab index from one layout order to another.
 */
public interface PositionResolver {
    /**
     * Maps the index to the desired index layout.
     *
     * @return the index you want to show.
     */
    int resolveIndex(int oldIndex);
}
