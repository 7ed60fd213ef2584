package common;

/**
 * What a card logs when shown or clicked; the app-store cards log nothing (their getLogModel gives
 * null).
 */
public interface LogModel {
}
