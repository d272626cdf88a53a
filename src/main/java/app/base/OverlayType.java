/*
 * Overlay styles used by DelayedProgressOverlay.show and BaseActivity.showOverlay.
 */
package app.base;

public enum OverlayType
{
	NONE,
	CONTENT,
	CONTENT_NOT_READY,
	WINDOW
}
