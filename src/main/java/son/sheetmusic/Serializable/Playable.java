/*
 * Four argument-free track-control callbacks with no state or result.
 */
package son.sheetmusic.Serializable;

public interface Playable {
    void onTrackPrevious();
    void onTrackPlay();
    void onTrackNext();
    void onTrackReplay();
}
