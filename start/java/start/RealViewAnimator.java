package start;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code under Robolectric: Robolectric's shadow keeps a displayed
 * child of its own that ViewSwitcher.getNextView doesn't read, so every other TextSwitcher text
 * would land in the hidden child. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
