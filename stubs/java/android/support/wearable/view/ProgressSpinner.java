// Stand-in for the Wear OS support library's ProgressSpinner (not served by any registry): the platform's indeterminate ProgressBar.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressSpinner extends ProgressBar {

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
