/*
 * An Activity with no behaviour of its own; tests only check it starts.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public final class ForumMessageActivity extends Activity {
}
